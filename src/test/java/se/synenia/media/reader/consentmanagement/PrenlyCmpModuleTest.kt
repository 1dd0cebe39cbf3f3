/*
 * Tests the Prenly consent module through the holder and the persisted PrenlyConsentStorage. Each
 * test starts from NoCmp and an empty store, then saves choices, moves the Joda clock or clicks
 * the dialogs. It then checks whether the intro is needed, what the status stream emitted, and
 * what was stored. prenlyCmp builds the configs here and is also used by the other test classes.
 */
package se.synenia.media.reader.consentmanagement

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.joda.time.DateTimeUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import se.synenia.media.reader.R
import se.synenia.media.reader.consentmanagement.ui.dialog.PrenlyCmpIntroDialog
import se.synenia.media.reader.consentmanagement.ui.dialog.PrenlyCmpSettingsDialog
import se.synenia.prenly.domain.consentmanagement.Cmp.Feature
import se.synenia.prenly.domain.consentmanagement.Cmp.Purpose
import se.synenia.prenly.domain.consentmanagement.NoCmp
import se.synenia.prenly.domain.consentmanagement.PrenlyCmp
import se.synenia.prenly.domain.consentmanagement.PrenlyCmp.Config.PrenlyPurposes

/**
 * Defaults give three purposes with "necessary" fixed, consent lasting 3600 seconds, and a full
 * rejection limit of 0. The title and description strings are what the dialog test reads back.
 */
internal fun prenlyCmp(
    versionHash: String = "v1",
    consentExpiresIn: Int = 3600,
    fullyRejectedConsentExpiresIn: Int = 0,
    purposes: List<PrenlyPurposes> = listOf(
        PrenlyPurposes("necessary", "Necessary", changeable = false),
        PrenlyPurposes("analytics", "Analytics"),
        PrenlyPurposes("marketing", "Marketing"),
    ),
) = PrenlyCmp(
    PrenlyCmp.Config(PrenlyCmp.Config.Texts("Your privacy", "We ask first", purposes), consentExpiresIn, fullyRejectedConsentExpiresIn),
    versionHash,
)

@RunWith(RobolectricTestRunner::class)
class PrenlyCmpModuleTest {

    private val holder = ConsentManagementModuleHolder
    // The storage is obtained from the application context, so stored choices outlive a single
    // module; setUp clears them.
    private val storage = PrenlyConsentStorage.instance(RuntimeEnvironment.getApplication())

    @Before
    fun setUp() {
        // With io work on the trampoline scheduler, saves and status emissions happen on the
        // calling thread. This lets the asserts run straight after subscribe() without waiting.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        holder.updateCmpModule(NoCmp)
        storage.clearConsentData()
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        DateTimeUtils.setCurrentMillisSystem()
    }

    // Fixes the Joda clock at real now plus the given seconds before asking the holder. The clock
    // is reset to system time in tearDown.
    private fun introNeededAfter(seconds: Int): Boolean {
        DateTimeUtils.setCurrentMillisFixed(System.currentTimeMillis() + seconds * 1000L)
        return holder.shouldDisplayConsentIntroDialog()
    }

    private fun consents(necessary: Boolean, analytics: Boolean, marketing: Boolean) =
        mapOf(Purpose.NECESSARY to necessary, Purpose.ANALYTICS to analytics, Purpose.MARKETING to marketing)

    @Test
    fun introIsNeededWhenNothingIsSavedTheHashChangedOrConsentExpired() {
        // A full accept lasts 3600 seconds: the intro is not needed at 600 seconds and is needed
        // at 7200. After a full rejection, the 60-second limit is expected to apply instead: not
        // needed at 30 seconds, needed at 120.
        val cmp = prenlyCmp(consentExpiresIn = 3600, fullyRejectedConsentExpiresIn = 60)
        holder.updateCmpModule(cmp)
        assertTrue(holder.shouldDisplayConsentIntroDialog())
        storage.saveAllAccepted(cmp).subscribe()
        assertFalse(introNeededAfter(600))
        assertTrue(introNeededAfter(7200))
        storage.saveAllRejected(cmp).subscribe()
        assertFalse(introNeededAfter(30))
        assertTrue(introNeededAfter(120))

        // Back on system time, the following save and check happen at the real current moment.
        DateTimeUtils.setCurrentMillisSystem()
        storage.saveAllAccepted(cmp).subscribe()
        assertFalse(holder.shouldDisplayConsentIntroDialog())
        // The new hash gives a new module, and choices saved under v1 are expected to no longer
        // count.
        holder.updateCmpModule(prenlyCmp(versionHash = "v2"))
        assertTrue(holder.shouldDisplayConsentIntroDialog())
    }

    @Test
    fun statusStreamReportAndConsentChecksFollowTheStoredChoices() {
        val cmp = prenlyCmp()
        storage.saveAllAccepted(cmp).subscribe()
        holder.updateCmpModule(cmp)
        // Subscribing after the update catches INITIALIZED. Later saves and clears add
        // CONSENTS_CHANGED and then INVALIDATED, which are checked at the end.
        val statuses = holder.subscribeForCmpStatusChanges().test()
        storage.saveConsents(cmp, cmp.config.texts.purposes.map { it.copy(approved = it.id == "analytics") }).subscribe()

        assertTrue(holder.hasConsentFor(Feature.ANALYTICS, listOf(Purpose.NECESSARY, Purpose.ANALYTICS)))
        // With no purposes listed, the check fails here, unlike with NoCmp. The reason string is
        // "no purpose mapped to feature".
        assertFalse(holder.hasConsentFor(Feature.ANALYTICS, emptyList()))
        assertEquals(
            false to "purposes not consented: [marketing]",
            holder.debugConsentFor(Feature.ADVERTISING, listOf(Purpose.ANALYTICS, Purpose.MARKETING)),
        )
        assertEquals(false to "no purpose mapped to feature", holder.debugConsentFor(Feature.ANALYTICS, emptyList()))
        assertEquals(
            ConsentManagementReport(
                "prenly-cmp", mapOf("necessary" to true, "analytics" to true, "marketing" to false), null,
                consents(necessary = false, analytics = true, marketing = false), null,
            ),
            holder.getConsentReport(),
        )
        storage.clearConsentData()
        statuses.assertValues(CmpModuleStatus.INITIALIZED, CmpModuleStatus.CONSENTS_CHANGED, CmpModuleStatus.INVALIDATED)
    }

    @Test
    fun invalidConsentsClearedAtStartReachTheStatusStream() {
        holder.updateCmpModule(prenlyCmp())
        // With the store emptied in setUp, the module reports INVALIDATED right after INITIALIZED.
        // Both are already there when the observer is checked.
        holder.subscribeForCmpStatusChanges().test().assertValues(CmpModuleStatus.INITIALIZED, CmpModuleStatus.INVALIDATED)
    }

    @Test
    fun introAndSettingsDialogsSaveTheUsersChoice() {
        // Analytics is made unchangeable here, and marketing has approved set in the config. This
        // shows which inputs the dialogs honour.
        val cmp = prenlyCmp(
            purposes = listOf(
                PrenlyPurposes("necessary", "Necessary", changeable = false),
                PrenlyPurposes("analytics", "Analytics", changeable = false),
                PrenlyPurposes("marketing", "Marketing", approved = true),
            ),
        )
        holder.updateCmpModule(cmp)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Idling the main looper lets pending fragment transactions run before the lookup. A null
        // result means the dialog is gone.
        fun dialogView(tag: String): View? {
            shadowOf(Looper.getMainLooper()).idle()
            return activity.supportFragmentManager.findFragmentByTag(tag)?.view
        }

        holder.displayCmpIntroDialog(activity)
        val intro = dialogView(PrenlyCmpIntroDialog.TAG)!!
        assertEquals("Your privacy", intro.requireViewById<TextView>(R.id.prenly_cmp_title).text.toString())
        assertEquals("We ask first", intro.requireViewById<TextView>(R.id.prenly_cmp_description).text.toString())
        intro.requireViewById<View>(R.id.prenly_cmp_accept_all).performClick()
        assertNull(dialogView(PrenlyCmpIntroDialog.TAG))
        assertEquals(consents(necessary = true, analytics = true, marketing = true), storage.readConsents())

        holder.displayCmpIntroDialog(activity)
        dialogView(PrenlyCmpIntroDialog.TAG)!!.requireViewById<View>(R.id.prenly_cmp_reject_all).performClick()
        // Analytics cannot be changed, so it stays consented.
        assertEquals(consents(necessary = true, analytics = true, marketing = false), storage.readConsents())

        holder.displayCmpSettingsDialog(activity)
        val settings = dialogView(PrenlyCmpSettingsDialog.TAG)!!
        val checkBoxes = settings.requireViewById<LinearLayout>(R.id.prenly_cmp_purposes).children.map { it as CheckBox }.toList()
        // Each pair is checked and enabled. The two fixed purposes are checked and disabled, and
        // marketing follows the last saved rejection rather than its config default, so it is
        // unchecked.
        assertEquals(listOf(true to false, true to false, false to true), checkBoxes.map { it.isChecked to it.isEnabled })
        checkBoxes[2].performClick()
        settings.requireViewById<View>(R.id.prenly_cmp_save).performClick()
        assertNull(dialogView(PrenlyCmpSettingsDialog.TAG))
        assertEquals(consents(necessary = true, analytics = true, marketing = true), storage.readConsents())
    }
}
