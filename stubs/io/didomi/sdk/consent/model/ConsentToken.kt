// Stand-in for the Didomi consent SDK (no registry serves it): the stored consent choices.
package io.didomi.sdk.consent.model

enum class ConsentStatus {
    ENABLE,
    DISABLE,
    UNKNOWN,
}

/**
 * The user's choices, each id mapped to enabled (true) or disabled (false); ids not in a map were
 * never chosen.
 */
class ConsentToken(
    private val purposes: Map<String, Boolean> = emptyMap(),
    private val legitimatePurposes: Map<String, Boolean> = emptyMap(),
    private val vendors: Map<String, Boolean> = emptyMap(),
    private val legitimateVendors: Map<String, Boolean> = emptyMap(),
    private val consentString: String? = null,
) {
    fun getEnabledPurposeIds() = purposes.filterValues { it }.keys
    fun getDisabledPurposeIds() = purposes.filterValues { !it }.keys
    fun getEnabledLegitimatePurposeIds() = legitimatePurposes.filterValues { it }.keys
    fun getDisabledLegitimatePurposeIds() = legitimatePurposes.filterValues { !it }.keys
    fun getEnabledVendorIds() = vendors.filterValues { it }.keys
    fun getDisabledVendorIds() = vendors.filterValues { !it }.keys
    fun getEnabledLegitimateVendorIds() = legitimateVendors.filterValues { it }.keys
    fun getDisabledLegitimateVendorIds() = legitimateVendors.filterValues { !it }.keys
    fun getConsentString() = consentString
    fun getLegitimateInterestString(): String? = null
}
