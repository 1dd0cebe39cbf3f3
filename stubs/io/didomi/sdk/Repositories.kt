// Stand-in for the Didomi consent SDK (no registry serves it): the repositories UserStatusRepositoryFacade reads.
package io.didomi.sdk

import android.content.SharedPreferences

import io.didomi.sdk.consent.model.ConsentStatus
import io.didomi.sdk.consent.model.ConsentToken
import io.didomi.sdk.models.InternalPurpose
import io.didomi.sdk.models.InternalVendor

import java.util.UUID

enum class Regulation(val value: String) {
    NONE("none"),
    GDPR("gdpr"),
}

object Log {
    fun e(message: String) {
        android.util.Log.e("Didomi", message)
    }
}

data class UserStatusChoices(
    val purposesConsentEnabled: Set<InternalPurpose>,
    val purposesConsentDisabled: Set<InternalPurpose>,
    val purposesLIEnabled: Set<InternalPurpose>,
    val purposesLIDisabled: Set<InternalPurpose>,
    val vendorsConsentEnabled: Set<InternalVendor>,
    val vendorsConsentDisabled: Set<InternalVendor>,
    val vendorsLIEnabled: Set<InternalVendor>,
    val vendorsLIDisabled: Set<InternalVendor>,
)

class ConfigurationRepository(private val regulation: Regulation) {
    fun getRegulation() = regulation
}

/**
 * This repository and the DCS and GPP ones below always give null in this stub, so none of the
 * three strings is ever present, whereas the Didomi SDK returns such a string once it has stored
 * one.
 */
class AdditionalConsentRepository {
    fun getAdditionalConsentString(): String? = null
}

class DcsRepository {
    fun getDcsString(): String? = null
}

class GppRepository {
    fun getGppString(): String? = null
}

/**
 * Reads the TCF consent string that IAB-compliant SDKs keep in the preferences.
 */
class IabStorageRepository {
    fun getStoredConsentString(sharedPreferences: SharedPreferences): String? =
        sharedPreferences.getString("IABTCF_TCString", null)
}

class TokenRepository(var token: ConsentToken = ConsentToken()) {
    fun getConsentToken() = token
}

class UserRepository(private val userId: String = UUID.randomUUID().toString()) {
    fun getUserId() = userId
}

/**
 * The status of each purpose and vendor, as the consent token holds it.
 */
class PurposeStatusRepository(
    private val tokenRepository: TokenRepository,
    private val essentialPurposeIds: Set<String> = emptySet(),
) {
    fun getEssentialPurposeIds() = essentialPurposeIds

    fun getPurposeConsentStatus(id: String) = with(tokenRepository.getConsentToken()) {
        status(id, getEnabledPurposeIds(), getDisabledPurposeIds())
    }

    fun getPurposeLegitimateInterestStatus(id: String) = with(tokenRepository.getConsentToken()) {
        status(id, getEnabledLegitimatePurposeIds(), getDisabledLegitimatePurposeIds())
    }

    fun getVendorConsentStatus(id: String) = with(tokenRepository.getConsentToken()) {
        status(id, getEnabledVendorIds(), getDisabledVendorIds())
    }

    fun getVendorLegitimateInterestStatus(id: String) = with(tokenRepository.getConsentToken()) {
        status(id, getEnabledLegitimateVendorIds(), getDisabledLegitimateVendorIds())
    }

    private fun status(id: String, enabled: Set<String>, disabled: Set<String>) = when (id) {
        in enabled -> ConsentStatus.ENABLE
        in disabled -> ConsentStatus.DISABLE
        else -> ConsentStatus.UNKNOWN
    }
}

/**
 * The purposes and vendors of the notice.
 */
class VendorRepository(private val purposes: List<InternalPurpose>, private val vendors: List<InternalVendor>) {
    fun getPurposesByIds(ids: Set<String>) = purposes.filter { it.id in ids }
    fun getPurposes(): Collection<InternalPurpose> = purposes
    fun getVendors(): Collection<InternalVendor> = vendors
    fun getPurposeIds() = purposes.map { it.id }.toSet()
    fun getConsentPurposeIds() = purposes.filter { it.isConsent }.map { it.id }.toSet()
    fun getLegitimateInterestPurposeIds() = purposes.filter { it.isLegitimateInterest }.map { it.id }.toSet()
    fun getVendorIds() = vendors.map { it.id }.toSet()
    fun getConsentVendorIds() = vendorIds { it.hasConsentPurposes() }
    fun getLegitimateInterestVendorIds() = vendorIds { it.hasLegitimateInterestPurposes() }
    fun getVendorIdsWithEssentialPurposesOnly() =
        vendorIds { it.essentialPurposeIds.isNotEmpty() && !it.hasConsentPurposes() && !it.hasLegitimateInterestPurposes() }
    fun getVendorIdsWithNoConsentNorLegitimateInterestPurposes() =
        vendorIds { !it.hasConsentPurposes() && !it.hasLegitimateInterestPurposes() }

    private fun vendorIds(predicate: (InternalVendor) -> Boolean) = vendors.filter(predicate).map { it.id }.toSet()
}
