package se.synenia.media.reader.consentmanagement

import se.synenia.prenly.domain.consentmanagement.Cmp

/**
 * The CMP that the app flavour brings, asked first for each configuration.
 */
interface FlavorCmpModuleProvider {
    /**
     * Null when the configuration is not the flavour's CMP.
     */
    fun tryCreateModule(configuration: Cmp?): ConsentManagementModule?
}
