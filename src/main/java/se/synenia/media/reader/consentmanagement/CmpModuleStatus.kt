/*
 * Values a consent management module emits on its status stream.
 */
package se.synenia.media.reader.consentmanagement

enum class CmpModuleStatus {
    INITIALIZED,
    CONSENTS_CHANGED,
    ERROR,
    INVALIDATED,
}
