/*
 * Gives the pair type its consent-storage name and logs two fixed consent error messages through
 * Timber.
 */
package unnamed

import timber.log.Timber

// The name the consent storage uses for a pair of values.
typealias iv4<A, B> = Pair<A, B>

/**
 * Error logging for the consent modules.
 */
object Logger {
    fun reportError() = Timber.e("CMP reported an error")

    fun reportFailure() = Timber.e("CMP call failed")
}
