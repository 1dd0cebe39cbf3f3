/*
 * Checks how the shared ConsentManagementModuleHolder picks a consent module for each CMP config,
 * and how it answers when no CMP is set. The holder is an object, so the module it holds carries
 * over between tests and test classes. Each test first hands it a config and then asserts on
 * holder.module or on the holder's consent calls.
 */
package se.synenia.media.reader.consentmanagement

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import se.synenia.prenly.domain.consentmanagement.Cmp.Feature
import se.synenia.prenly.domain.consentmanagement.Cmp.Purpose
import se.synenia.prenly.domain.consentmanagement.DidomiCmp
import se.synenia.prenly.domain.consentmanagement.NoCmp

@RunWith(RobolectricTestRunner::class)
class ConsentManagementModuleHolderTest {

    private val holder = ConsentManagementModuleHolder

    @Test
    fun eachCmpConfigPicksItsModule() {
        holder.updateCmpModule(NoCmp)
        assertSame(NoCmpModule, holder.module)
        holder.updateCmpModule(prenlyCmp(versionHash = "v1"))
        val prenly = holder.module
        assertTrue(prenly is PrenlyCmpModule)
        // A changed expiry with the same version hash keeps the same Prenly module instance. Only
        // a new hash, v2 below, builds a new one.
        holder.updateCmpModule(prenlyCmp(versionHash = "v1", consentExpiresIn = 60))
        assertSame(prenly, holder.module)
        holder.updateCmpModule(prenlyCmp(versionHash = "v2"))
        val prenly2 = holder.module
        assertNotSame(prenly, prenly2)

        holder.updateCmpModule(DidomiCmp(DidomiCmp.Config(apiKey = "key")))
        val didomi = holder.module
        assertTrue(didomi is DidomiCmpModule)
        // Coming back from Didomi to the v2 config returns the Prenly module built earlier, not a
        // new one.
        holder.updateCmpModule(prenlyCmp(versionHash = "v2"))
        assertSame(prenly2, holder.module)
        // The first Didomi module serves every later Didomi config.
        holder.updateCmpModule(DidomiCmp(DidomiCmp.Config(apiKey = "other key")))
        assertSame(didomi, holder.module)
        holder.updateCmpModule(NoCmp)
        assertSame(NoCmpModule, holder.module)
    }

    @Test
    fun withoutCmpEveryCheckPasses() {
        holder.updateCmpModule(NoCmp)
        assertFalse(holder.shouldDisplayConsentIntroDialog())
        assertTrue(holder.hasConsentFor(Feature.ANALYTICS, emptyList()))
        assertEquals(true to "no CMP", holder.debugConsentFor(Feature.ADVERTISING, listOf(Purpose.MARKETING)))
        // assertResult also requires the stream to complete. With no CMP the stream emits
        // INITIALIZED once and then ends.
        holder.subscribeForCmpStatusChanges().test().assertResult(CmpModuleStatus.INITIALIZED)
        assertTrue(holder.getConsentReport().isNoCmp())
    }
}
