// Stand-in for the Didomi consent SDK (no registry serves it): the events that Didomi sends to its listeners.
package io.didomi.sdk.events

/**
 * Receives the SDK's events; override the ones of interest.
 */
open class EventListener {

    open fun consentChanged(event: ConsentChangedEvent) {
    }

    open fun error(event: ErrorEvent) {
    }
}

class ConsentChangedEvent

class ErrorEvent(val errorMessage: String)
