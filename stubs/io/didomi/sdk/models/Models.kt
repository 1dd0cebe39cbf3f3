// Stand-in for the Didomi consent SDK (no registry serves it): the purpose, vendor and user status models.
package io.didomi.sdk.models

import io.didomi.sdk.Regulation

data class InternalPurpose(val id: String, val isConsent: Boolean, val isLegitimateInterest: Boolean)

/**
 * A vendor and the purposes it processes under each legal basis.
 */
data class InternalVendor(
    val id: String,
    val didomiId: String?,
    val purposeIds: Set<String> = emptySet(),
    val legIntPurposeIds: Set<String> = emptySet(),
    val essentialPurposeIds: Set<String> = emptySet(),
) {
    fun hasConsentPurposes() = purposeIds.isNotEmpty()

    fun hasLegitimateInterestPurposes() = legIntPurposeIds.isNotEmpty()
}

data class CurrentUserStatus(
    val userId: String,
    val consentString: String,
    val legitimateInterestString: String,
    val tcfString: String,
    val additionalConsent: String,
    val dcs: String,
    val gpp: String,
    val regulation: Regulation,
    val purposes: Map<String, PurposeStatus>,
    val vendors: Map<String, VendorStatus>,
) {
    data class PurposeStatus(val id: String, val enabled: Boolean)

    data class VendorStatus(val id: String, val enabled: Boolean)

    /**
     * Valid when every entry is keyed by its own id.
     */
    fun isValid() = purposes.all { it.key == it.value.id } && vendors.all { it.key == it.value.id }
}

data class UserStatus(
    val purposes: Purposes,
    val vendors: Vendors,
    val userId: String,
    val consentString: String,
    val legitimateInterestString: String,
    val tcfString: String,
    val additionalConsent: String,
    val dcs: String,
    val regulation: String,
) {
    data class Ids(val disabled: Set<String> = emptySet(), val enabled: Set<String> = emptySet())

    data class Purposes(val global: Ids, val consent: Ids, val legitimateInterest: Ids, val essential: Set<String>)

    data class Vendors(
        val global: Ids,
        val globalConsent: Ids,
        val globalLegitimateInterest: Ids,
        val consent: Ids,
        val legitimateInterest: Ids,
    )
}
