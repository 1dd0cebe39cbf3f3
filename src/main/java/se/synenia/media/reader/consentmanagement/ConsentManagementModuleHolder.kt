package se.synenia.media.reader.consentmanagement

import se.synenia.prenly.domain.consentmanagement.Cmp

/**
 * Holds the CMP configuration that the app config gives.
 */
object ConsentManagementModuleHolder {

    @Volatile
    var cmp: Cmp? = null
        private set

    fun updateCmpModule(cmp: Cmp) {
        this.cmp = cmp
    }
}
