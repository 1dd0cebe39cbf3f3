/*
 * Builds a consent-status facade from real repositories, fed one fixed token, three purposes and
 * three vendors. It then checks the current user status, its split back into purpose and vendor
 * sets, and the combined user status, under GDPR and under no regulation. Each call of facade
 * makes a fresh set of repositories, and only the Robolectric application's shared preferences are
 * common to them. The token names only some ids, so the expected values show how missing and
 * refused entries are read.
 */
package io.didomi.sdk

import io.didomi.sdk.consent.model.ConsentToken
import io.didomi.sdk.models.CurrentUserStatus
import io.didomi.sdk.models.CurrentUserStatus.PurposeStatus
import io.didomi.sdk.models.CurrentUserStatus.VendorStatus
import io.didomi.sdk.models.InternalPurpose
import io.didomi.sdk.models.InternalVendor
import io.didomi.sdk.models.UserStatus
import io.didomi.sdk.models.UserStatus.Ids
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UserStatusRepositoryFacadeTest {

    /**
     * p1 allows only consent, p2 only legitimate interest and p3 both. v1 to v3 each rely on one
     * kind of purpose list, v3 only on the essential purpose e1, which facade hands to
     * PurposeStatusRepository.
     */
    private val p1 = InternalPurpose("p1", isConsent = true, isLegitimateInterest = false)
    private val p2 = InternalPurpose("p2", isConsent = false, isLegitimateInterest = true)
    private val p3 = InternalPurpose("p3", isConsent = true, isLegitimateInterest = true)
    private val v1 = InternalVendor("v1", "d1", purposeIds = setOf("p1"))
    private val v2 = InternalVendor("v2", null, legIntPurposeIds = setOf("p2"))
    private val v3 = InternalVendor("v3", "v3", essentialPurposeIds = setOf("e1"))

    /**
     * The token grants p1, p2's legitimate interest and v1, refuses p3 and v2's legitimate
     * interest, and says nothing of v3.
     */
    private fun facade(regulation: Regulation) = TokenRepository(
        ConsentToken(
            purposes = mapOf("p1" to true, "p3" to false),
            legitimatePurposes = mapOf("p2" to true),
            vendors = mapOf("v1" to true),
            legitimateVendors = mapOf("v2" to false),
            consentString = "consent",
        ),
    ).let { tokens ->
        UserStatusRepositoryFacade(
            ConfigurationRepository(regulation), AdditionalConsentRepository(), DcsRepository(), GppRepository(),
            IabStorageRepository(), PurposeStatusRepository(tokens, setOf("e1")), tokens, UserRepository("user"),
            VendorRepository(listOf(p1, p2, p3), listOf(v1, v2, v3)),
            RuntimeEnvironment.getApplication().getSharedPreferences("didomi", 0),
        )
    }

    /**
     * The first three flags go to p1, p2 and p3 and the rest to d1, v2 and v3 in that order. zip
     * stops at the shorter list, so fewer flags give smaller maps. Vendor keys are the ids the
     * status uses, d1 for v1.
     */
    private fun currentUserStatus(regulation: Regulation, vararg enabled: Boolean) = CurrentUserStatus(
        "user", "consent", "", "", "", "", "", regulation,
        listOf("p1", "p2", "p3").zip(enabled.take(3)) { id, on -> id to PurposeStatus(id, on) }.toMap(),
        listOf("d1", "v2", "v3").zip(enabled.drop(3)) { id, on -> id to VendorStatus(id, on) }.toMap(),
    )

    @Test
    fun currentUserStatusAndItsSplitFollowTheTokenUnlessNoRegulationApplies() {
        val status = facade(Regulation.GDPR).getCurrentUserStatus()
        // p2 and v3 have no consent to give; v2's legitimate interest is refused, and v2, with no
        // Didomi id, is keyed and matched by its own id.
        assertEquals(currentUserStatus(Regulation.GDPR, true, true, false, true, false, true), status)
        // p3, false in the status and declared for both bases, shows up in two of the eight sets,
        // while v3 shows up in none.
        assertEquals(
            UserStatusChoices(setOf(p1), setOf(p3), setOf(p2), setOf(p3), setOf(v1), emptySet(), emptySet(), setOf(v2)),
            facade(Regulation.GDPR).splitByUserStatus(status),
        )
        // A map whose key p1 holds a status for p2, and which lacks p2 and p3, cannot be split
        // back, so the facade returns null.
        assertNull(facade(Regulation.GDPR).splitByUserStatus(status.copy(purposes = mapOf("p1" to PurposeStatus("p2", true)))))

        // With no regulation every purpose and vendor reads as enabled whatever the token says,
        // and splitting gives null.
        val none = facade(Regulation.NONE).getCurrentUserStatus()
        assertEquals(currentUserStatus(Regulation.NONE, true, true, true, true, true, true), none)
        assertNull(facade(Regulation.NONE).splitByUserStatus(none))
    }

    @Test
    fun userStatusCombinesTokenAndEssentialIdsUnlessNoRegulationApplies() {
        // Under GDPR the global enabled purposes add the essential e1. v3, which has only an
        // essential purpose, counts as enabled both by consent and by legitimate interest. In each
        // Ids the enabled set comes second.
        assertEquals(
            UserStatus(
                UserStatus.Purposes(Ids(setOf("p3"), setOf("e1", "p1", "p2")), Ids(setOf("p3"), setOf("p1")), Ids(emptySet(), setOf("p2")), setOf("e1")),
                UserStatus.Vendors(
                    Ids(setOf("v2"), setOf("v1", "v3")), Ids(emptySet(), setOf("v1", "v3")), Ids(setOf("v2"), setOf("v3")),
                    Ids(emptySet(), setOf("v1")), Ids(setOf("v2"), emptySet()),
                ),
                "user", "consent", "", "", "", "", "gdpr",
            ),
            facade(Regulation.GDPR).getUserStatus(),
        )
        // With no regulation nothing is disabled: every id is enabled globally, and each basis
        // lists the purposes and vendors declared for it.
        assertEquals(
            UserStatus(
                UserStatus.Purposes(Ids(enabled = setOf("p1", "p2", "p3")), Ids(enabled = setOf("p1", "p3")), Ids(enabled = setOf("p2", "p3")), setOf("e1")),
                UserStatus.Vendors(
                    Ids(enabled = setOf("v1", "v2", "v3")), Ids(enabled = setOf("v1")), Ids(enabled = setOf("v2")),
                    Ids(enabled = setOf("v1")), Ids(enabled = setOf("v2")),
                ),
                "user", "consent", "", "", "", "", "none",
            ),
            facade(Regulation.NONE).getUserStatus(),
        )
    }

    /**
     * The two legal bases are exposed under these fixed ids.
     */
    @Test
    fun legalBasesAreConsentAndLegitimateInterest() {
        assertEquals("consent", ConsentLegalBasisProvider.defaultLegalBasis.id)
        assertEquals("legitimate_interest", ConsentLegalBasisProvider.alternateLegalBasis.id)
    }
}
