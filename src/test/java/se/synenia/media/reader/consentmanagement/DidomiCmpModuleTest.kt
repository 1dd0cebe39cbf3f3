/*
 * Drives the holder with a Didomi config against the Didomi SDK singleton under Robolectric.
 * startDidomi switches the holder to the config and subscribes to its status stream, and statuses
 * are checked only after the main looper is idled. One test feeds user choices through the SDK and
 * checks the holder's consent checks, report and dialogs. The other starts with a key that ends in
 * ERROR.
 */
package se.synenia.media.reader.consentmanagement

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import io.didomi.sdk.Didomi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.synenia.prenly.domain.consentmanagement.Cmp.Feature
import se.synenia.prenly.domain.consentmanagement.Cmp.Purpose
import se.synenia.prenly.domain.consentmanagement.DidomiCmp
import se.synenia.prenly.domain.consentmanagement.NoCmp

@RunWith(RobolectricTestRunner::class)
class DidomiCmpModuleTest {

    private val holder = ConsentManagementModuleHolder
    private val didomi = Didomi.getInstance()

    /**
     * Setting NoCmp first means both tests start from the same holder state, whatever the other
     * test left behind. The returned TestObserver records every status from this point on.
     */
    private fun startDidomi(apiKey: String) = with(holder) {
        updateCmpModule(NoCmp)
        updateCmpModule(
            DidomiCmp(
                DidomiCmp.Config(
                    apiKey = apiKey,
                    vendorIdsByFeature = mapOf(Feature.ANALYTICS to listOf("c:stats")),
                    purposeIds = mapOf(Purpose.ANALYTICS to "measure", Purpose.MARKETING to "ads"),
                ),
            ),
        )
        subscribeForCmpStatusChanges().test()
    }

    @Test
    fun consentsComeFromTheSdk() {
        val statuses = startDidomi(apiKey = "key")
        // Forced until the SDK's UI is set up.
        assertTrue(holder.shouldDisplayConsentIntroDialog())
        shadowOf(Looper.getMainLooper()).idle()
        statuses.assertValues(CmpModuleStatus.INITIALIZED)

        didomi.setUserStatus(purposes = mapOf("measure" to true, "ads" to false), vendors = mapOf("stats" to true))
        // Setting the user status in the SDK adds CONSENTS_CHANGED to the stream.
        statuses.assertValues(CmpModuleStatus.INITIALIZED, CmpModuleStatus.CONSENTS_CHANGED)
        assertTrue(holder.hasConsentFor(Feature.ANALYTICS, listOf(Purpose.NECESSARY, Purpose.ANALYTICS)))
        assertEquals(
            false to "no service mapped to feature, all purposes consented",
            holder.debugConsentFor(Feature.ADVERTISING, listOf(Purpose.ANALYTICS)),
        )
        // The report holds the CMP name, the raw purpose and vendor maps, the map per Purpose, and
        // a string. Here that string joins the consented ids "measure" and "stats" and leaves out
        // the rejected "ads".
        assertEquals(
            ConsentManagementReport(
                "didomi", mapOf("measure" to true, "ads" to false), mapOf("stats" to true),
                mapOf(Purpose.NECESSARY to true, Purpose.ANALYTICS to true, Purpose.MARKETING to false), "measure,stats",
            ),
            holder.getConsentReport(),
        )

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        holder.displayCmpIntroDialog(activity.get())
        // Once the intro dialog has been shown, the intro is no longer forced.
        assertFalse(holder.shouldDisplayConsentIntroDialog())
        holder.displayCmpSettingsDialog(activity.get())
        assertTrue(didomi.isPreferencesVisible)
        activity.get().finish()
        activity.pause().stop().destroy()
        // Destroying the host activity is expected to close the SDK's preferences screen.
        assertFalse(didomi.isPreferencesVisible)
    }

    @Test
    fun anSdkErrorIsReportedAndNoLongerForcesTheIntro() {
        val statuses = startDidomi(apiKey = "")
        shadowOf(Looper.getMainLooper()).idle()
        // ERROR is the only status; no INITIALIZED comes before it.
        statuses.assertValues(CmpModuleStatus.ERROR)
        assertFalse(holder.shouldDisplayConsentIntroDialog())
        assertFalse(holder.hasConsentFor(Feature.ANALYTICS, listOf(Purpose.ANALYTICS)))
    }
}
