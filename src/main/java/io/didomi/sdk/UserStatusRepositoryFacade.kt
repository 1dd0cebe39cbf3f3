package io.didomi.sdk

import android.content.SharedPreferences

import io.didomi.sdk.consent.model.ConsentStatus
import io.didomi.sdk.consent.model.ConsentToken
import io.didomi.sdk.models.CurrentUserStatus
import io.didomi.sdk.models.InternalPurpose
import io.didomi.sdk.models.InternalVendor
import io.didomi.sdk.models.UserStatus

import java.util.LinkedHashSet

import javax.inject.Inject
import javax.inject.Singleton

/**
 * A facade to coordinate user status operations across the different repositories.
 */
@Singleton
internal class UserStatusRepositoryFacade
@Inject constructor(
    private val configurationRepository: ConfigurationRepository,
    private val additionalConsentRepository: AdditionalConsentRepository,
    private val dcsRepository: DcsRepository,
    private val gppRepository: GppRepository,
    private val iabStorageRepository: IabStorageRepository,
    private val purposeStatusRepository: PurposeStatusRepository,
    private val tokenRepository: TokenRepository,
    private val userRepository: UserRepository,
    private val vendorRepository: VendorRepository,
    private val sharedPreferences: SharedPreferences
) {
    // Regulation from the configuration, resolved on first use
    private val regulation: Regulation by lazy { configurationRepository.getRegulation() }

    // Regulation NONE gets special handling in the methods below
    private val isRegulationNone by lazy { regulation == Regulation.NONE }

    fun getConfigurationRepository(): ConfigurationRepository {
        return configurationRepository
    }

    // This method takes a CurrentUserStatus and splits its purposes and vendors
    // into enabled / disabled sets for consent and legitimate interest
    fun splitByUserStatus(currentUserStatus: CurrentUserStatus): UserStatusChoices? {
        // Ensure status is valid
        if (!currentUserStatus.isValid()) {
            // Validity is checked before the regulation, so an invalid status is reported as
            // invalid even under regulation NONE.
            Log.e("currentUserStatus is not valid, user status not set")
            return null
        }

        // A user status cannot be set when the regulation is NONE
        if (isRegulationNone) {
            // Callers get null instead of choices and must handle it.
            Log.e("Regulation is NONE, user status not set")
            return null
        }

        // Prepare the list of purposes
        val purposesConsentEnabled = LinkedHashSet<InternalPurpose>()
        // LinkedHashSet keeps the order of the repository results and drops duplicate entries.
        val purposesConsentDisabled = LinkedHashSet<InternalPurpose>()
        val purposesLIEnabled = LinkedHashSet<InternalPurpose>()
        val purposesLIDisabled = LinkedHashSet<InternalPurpose>()

        // Populate (mutate) the purposes sets from the purposes present in the input map
        vendorRepository.getPurposesByIds(currentUserStatus.purposes.keys)
            .forEach { purpose ->
                // Skip purposes without a status
                val purposeStatus = currentUserStatus.purposes[purpose.id] ?: return@forEach

                // Split by legitimate interest
                if (purpose.isLegitimateInterest) {
                    // A purpose that is both legitimate interest and consent goes into one set of
                    // each kind. A purpose that is neither is left out of every set.
                    if (purposeStatus.enabled) {
                        purposesLIEnabled.add(purpose)
                    } else {
                        purposesLIDisabled.add(purpose)
                    }
                }

                // Split by consent
                if (purpose.isConsent) {
                    if (purposeStatus.enabled) {
                        purposesConsentEnabled.add(purpose)
                    } else {
                        purposesConsentDisabled.add(purpose)
                    }
                }
            }

        // Prepare the list of vendors
        val vendorsConsentEnabled = LinkedHashSet<InternalVendor>()
        val vendorsConsentDisabled = LinkedHashSet<InternalVendor>()
        val vendorsLIEnabled = LinkedHashSet<InternalVendor>()
        val vendorsLIDisabled = LinkedHashSet<InternalVendor>()

        // Populate the vendor sets from the local vendors matching
        // the vendors in the input map
        vendorRepository.getVendors()
            .filter { currentUserStatus.vendors.keys.contains(it.didomiId ?: it.id) }
            .forEach { vendor ->
                // Skip vendors without a status
                val vendorStatus = currentUserStatus.vendors[vendor.didomiId ?: vendor.id]
                    ?: return@forEach

                // Split by legitimate interest
                if (vendor.hasLegitimateInterestPurposes()) {
                    if (vendorStatus.enabled) {
                        vendorsLIEnabled.add(vendor)
                    } else {
                        vendorsLIDisabled.add(vendor)
                    }
                }

                // Split by consent
                if (vendor.hasConsentPurposes()) {
                    if (vendorStatus.enabled) {
                        vendorsConsentEnabled.add(vendor)
                    } else {
                        vendorsConsentDisabled.add(vendor)
                    }
                }
            }
        return UserStatusChoices(
            purposesConsentEnabled, purposesConsentDisabled,
            purposesLIEnabled, purposesLIDisabled,
            vendorsConsentEnabled, vendorsConsentDisabled,
            vendorsLIEnabled, vendorsLIDisabled,
        )
    }

    private fun getConsentToken(): ConsentToken = tokenRepository.getConsentToken()

    private fun getAdditionalConsentString(): String? {
        return additionalConsentRepository.getAdditionalConsentString()
    }

    private fun buildGlobalIds(): UserStatus.Ids {
        if (isRegulationNone) {
            // For regulation NONE, every purpose is enabled
            return UserStatus.Ids(enabled = vendorRepository.getPurposeIds())
        }

        // Combine essential, consent and legint Ids
        val enabled = (
            purposeStatusRepository.getEssentialPurposeIds().toSet() +
                getConsentToken().getEnabledPurposeIds() + getConsentToken().getEnabledLegitimatePurposeIds()
            )
        // Essential purposes are always enabled. Example: purposes {a,b,c}, essential {a},
        // token-enabled {b} gives enabled {a,b} and disabled {c}. The enabled set is not
        // intersected with the repository ids, so it can hold ids that are not among them.
        val disabled = vendorRepository.getPurposeIds().subtract(enabled)

        // Build the result
        return UserStatus.Ids(disabled, enabled)
    }

    fun getIabConsentString(): String? {
        return iabStorageRepository.getStoredConsentString(sharedPreferences)
    }

    // Legitimate interest vendor Ids: the enabled ones from the token
    // plus [vendorIDsWithEssentialPurposesOnly]
    private fun buildLegitimateIds(
        vendorIDsWithEssentialPurposesOnly: Set<String>
    ): UserStatus.Ids {
        // Token-enabled vendors stay only if their own legitimate interest status is ENABLE.
        // Essential-only vendors are added regardless of the token.
        val enabled = getConsentToken().getEnabledLegitimateVendorIds()
            .filter { vendorId -> purposeStatusRepository.getVendorLegitimateInterestStatus(vendorId) == ConsentStatus.ENABLE }
            .toSet()
            .plus(vendorIDsWithEssentialPurposesOnly)
        // Disabled covers only the legitimate interest vendors that are not in the enabled set.
        val disabled = vendorRepository.getLegitimateInterestVendorIds().subtract(enabled)
        return UserStatus.Ids(disabled, enabled)
    }

    fun getCurrentUserStatus(): CurrentUserStatus {
        val allPurposes = vendorRepository.getPurposes()
        val purposesMap = allPurposes.associate {
            // Consent must be exactly ENABLE, but legitimate interest only needs to be not
            // DISABLE, so an unset legitimate interest counts as enabled. A purpose with neither
            // basis is always true.
            val status = regulation == Regulation.NONE || (
                (!it.isConsent || purposeStatusRepository.getPurposeConsentStatus(it.id) == ConsentStatus.ENABLE) &&
                    (!it.isLegitimateInterest || purposeStatusRepository.getPurposeLegitimateInterestStatus(it.id) != ConsentStatus.DISABLE)
                )
            it.id to CurrentUserStatus.PurposeStatus(it.id, status)
        }
        val allVendors = vendorRepository.getVendors()
        val vendorsMap = allVendors.associate {
            // The map key falls back to id when didomiId is null. The status lookups below always
            // use id.
            val id = it.didomiId ?: it.id
            val status = regulation == Regulation.NONE || (
                (!it.hasConsentPurposes() || purposeStatusRepository.getVendorConsentStatus(it.id) == ConsentStatus.ENABLE) &&
                    (!it.hasLegitimateInterestPurposes() || purposeStatusRepository.getVendorLegitimateInterestStatus(it.id) != ConsentStatus.DISABLE)
                )
            id to CurrentUserStatus.VendorStatus(id, status)
        }
        return CurrentUserStatus(
            userRepository.getUserId(),
            getConsentToken().getConsentString() ?: "",
            getConsentToken().getLegitimateInterestString() ?: "",
            getIabConsentString() ?: "",
            getAdditionalConsentString() ?: "",
            dcsRepository.getDcsString() ?: "",
            gppRepository.getGppString() ?: "",
            regulation,
            purposesMap,
            vendorsMap
        )
    }

    fun getUserStatus(): UserStatus {
        val vendorIDsWithEssentialPurposesOnly = vendorRepository.getVendorIdsWithEssentialPurposesOnly()
        val vendorsWithNoConsentNorLIPurposes = vendorRepository.getVendorIdsWithNoConsentNorLegitimateInterestPurposes()

        // Helper variables to build the consent and legitimate
        // vendor lists
        val globalConsentVendorStatusIDs = buildConsentIds(vendorIDsWithEssentialPurposesOnly)
        // Both sets are built even under regulation NONE, where they are replaced below.
        val globalLegitimateVendorStatusIDs = buildLegitimateIds(vendorIDsWithEssentialPurposesOnly)

        // Create & Populate the purposes object
        val consentPurposesStatus = if (isRegulationNone) {
            // For regulation NONE, every consent purpose is enabled
            UserStatus.Ids(
                enabled = vendorRepository.getConsentPurposeIds()
            )
        } else {
            // Use what's in the token
            UserStatus.Ids(
                getConsentToken().getDisabledPurposeIds(),
                getConsentToken().getEnabledPurposeIds()
            )
        }
        val purposes = UserStatus.Purposes(
            buildGlobalIds(),
            consentPurposesStatus,
            if (isRegulationNone) {
                // For regulation NONE, every legitimate interest purpose is enabled
                UserStatus.Ids(
                    enabled = vendorRepository.getLegitimateInterestPurposeIds()
                )
            } else {
                // Use what's in the token
                UserStatus.Ids(
                    getConsentToken().getDisabledLegitimatePurposeIds(),
                    getConsentToken().getEnabledLegitimatePurposeIds()
                )
            },
            purposeStatusRepository.getEssentialPurposeIds()
        )

        // Create & Populate the vendors object
        val consentStatus = if (isRegulationNone) {
            // For regulation NONE, every consent vendor is enabled
            UserStatus.Ids(
                enabled = vendorRepository.getConsentVendorIds()
            )
        } else {
            // Use what's in the token
            UserStatus.Ids(
                getConsentToken().getDisabledVendorIds(),
                getConsentToken().getEnabledVendorIds()
            )
        }
        // combineVendorIds returns every vendor as enabled under regulation NONE, so global never
        // depends on the sets computed above in that case.
        val global = combineVendorIds(
            globalConsentVendorStatusIDs,
            globalLegitimateVendorStatusIDs,
            vendorsWithNoConsentNorLIPurposes
        )
        val legIntStatus = if (isRegulationNone) {
            // For regulation NONE, every legitimate interest vendor is enabled
            UserStatus.Ids(
                enabled = vendorRepository.getLegitimateInterestVendorIds()
            )
        } else {
            // Use what's in the token
            UserStatus.Ids(
                getConsentToken().getDisabledLegitimateVendorIds(),
                getConsentToken().getEnabledLegitimateVendorIds()
            )
        }

        val vendors = UserStatus.Vendors(
            // Global must be computed
            global,

            // Use computed consent and legitimate interest vendor Ids
            if (isRegulationNone) {
                // Under regulation NONE the computed sets are ignored, and every vendor of each
                // kind is reported as enabled.
                UserStatus.Ids(enabled = vendorRepository.getConsentVendorIds())
            } else {
                globalConsentVendorStatusIDs
            },
            if (isRegulationNone) {
                UserStatus.Ids(enabled = vendorRepository.getLegitimateInterestVendorIds())
            } else {
                globalLegitimateVendorStatusIDs
            },

            consentStatus,

            if (isRegulationNone) {
                // For regulation NONE, every legitimate interest vendor is enabled
                UserStatus.Ids(
                    enabled = vendorRepository.getLegitimateInterestVendorIds()
                )
            } else {
                legIntStatus
            }
        )

        return UserStatus(
            // Build from stored/provided data
            purposes,

            // Build from stored/provided data
            vendors,

            // Stored IDs and strings
            userRepository.getUserId(),
            getConsentToken().getConsentString() ?: "",
            getConsentToken().getLegitimateInterestString() ?: "",
            getIabConsentString() ?: "",
            getAdditionalConsentString() ?: "",
            dcsRepository.getDcsString() ?: "",
            regulation.value
        )
    }

    // Consent vendor Ids: the enabled ones from the token
    // plus [vendorIDsWithEssentialPurposesOnly]
    private fun buildConsentIds(vendorIDsWithEssentialPurposesOnly: Set<String>): UserStatus.Ids =
        getConsentToken().getEnabledVendorIds()
            .filter { vendorId -> purposeStatusRepository.getVendorConsentStatus(vendorId) == ConsentStatus.ENABLE }
            .toSet().plus(vendorIDsWithEssentialPurposesOnly).let { enabled ->
                UserStatus.Ids(vendorRepository.getConsentVendorIds().subtract(enabled), enabled)
            }

    // Computes the global vendor Ids from [globalConsentVendorStatusIDs], [globalLegitimateVendorStatusIDs]
    // and [vendorsWithNoConsentNorLIPurposes]
    private fun combineVendorIds(
        globalConsentVendorStatusIDs: UserStatus.Ids,
        globalLegitimateVendorStatusIDs: UserStatus.Ids,
        vendorsWithNoConsentNorLIPurposes: Set<String>
    ): UserStatus.Ids {
        // For regulation NONE, every vendor is enabled
        if (isRegulationNone) return UserStatus.Ids(enabled = vendorRepository.getVendorIds())
        // A vendor must be enabled for at least one basis and disabled for neither. Example:
        // consent enabled {v1,v2} and disabled {v3}, legitimate interest enabled {v1} and disabled
        // {v2}, gives {v1}. Vendors with no consent and no legitimate interest purposes are then
        // added as enabled.
        val enabled = (
            globalConsentVendorStatusIDs.enabled +
                globalLegitimateVendorStatusIDs.enabled
            )
            .subtract(globalConsentVendorStatusIDs.disabled)
            .subtract(globalLegitimateVendorStatusIDs.disabled)
            .plus(vendorsWithNoConsentNorLIPurposes)
        // Vendors with no consent and no legitimate interest purposes are never in disabled,
        // because they are not in either repository list.
        val disabled = (vendorRepository.getConsentVendorIds() + vendorRepository.getLegitimateInterestVendorIds()).subtract(enabled)
        return UserStatus.Ids(disabled, enabled)
    }
}
