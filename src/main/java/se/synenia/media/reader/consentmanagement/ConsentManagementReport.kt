package se.synenia.media.reader.consentmanagement

import se.synenia.prenly.domain.consentmanagement.Cmp

/**
 * The consents of one CMP, keyed by the CMP's purpose and service ids, and per app purpose.
 */
data class ConsentManagementReport(
    val vendorId: String,
    val purposes: Map<String, Boolean>?,
    val services: Map<String, Boolean>?,
    val features: Map<Cmp.Purpose, Boolean>?,
    val consentString: String?,
)
