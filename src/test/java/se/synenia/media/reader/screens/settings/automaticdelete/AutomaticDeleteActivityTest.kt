/*
 * Drives the automatic-delete settings screen under Robolectric. The tests check that it shows the
 * stored number of days and writes switch and radio changes back to Preferences. They also check
 * that the clear-issues variant hides the switch and the thirty-day option, and that the top bar
 * takes its colours from the fetched app config. Each test builds a fresh activity through open.
 * The content server is installed once per class, and it and the variant flag are reset after each
 * test, so no test inherits another's setup.
 */
package se.synenia.media.reader.screens.settings.automaticdelete

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.CompoundButton
import android.widget.RadioGroup
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.synenia.media.reader.R
import se.synenia.media.reader.TestContentApi
import se.synenia.media.reader.config.AppVariantConfigProvider
import se.synenia.media.reader.utils.ConfigurationRepositoryFactory
import se.synenia.media.reader.utils.Preferences

@RunWith(RobolectricTestRunner::class)
class AutomaticDeleteActivityTest {

    /**
     * The days are written before the activity is built because the screen reads them while it is
     * set up. Passing null leaves whatever Preferences already holds.
     */
    private fun open(storedDays: Int?): AutomaticDeleteActivity {
        storedDays?.let { Preferences.setAutoDeleteDays(it) }
        return Robolectric.buildActivity(AutomaticDeleteActivity::class.java).setup().get()
    }

    /**
     * The !! makes a missing id fail with a null pointer exception rather than pass a null view to
     * an assertion.
     */
    private fun <T : View> AutomaticDeleteActivity.view(id: Int): T = findViewById<T>(id)!!
    private val AutomaticDeleteActivity.days get() = view<RadioGroup>(R.id.radiogroup_days)
    private val AutomaticDeleteActivity.switch get() = view<CompoundButton>(R.id.automatic_delete_switch)

    @After
    fun reset() {
        // AppVariantConfigProvider.config is shared by every test, and
        // clearIssuesVariantOnlyShowsTwoOrSevenDays turns the flag on, so it is turned off again
        // here.
        AppVariantConfigProvider.config = AppVariantConfigProvider.config.copy(shouldClearIssues = false)
        TestContentApi.reset()
    }

    @Test
    fun showsTheStoredDays() {
        // With nothing written by this test, the switch is expected off and the day choices
        // hidden.
        with(open(null)) {
            assertFalse(switch.isChecked)
            assertEquals(View.GONE, view<View>(R.id.days_container).visibility)
        }
        assertEquals(R.id.button_two_days, open(2).days.checkedRadioButtonId)
        assertEquals(R.id.button_seven_days, open(7).days.checkedRadioButtonId)
        // A stored 14 matches no button, so the thirty-day button shows as checked. The next line
        // shows that Preferences still holds 14; showing the screen does not rewrite it.
        assertEquals(R.id.button_thirty_days, open(14).days.checkedRadioButtonId)
        assertEquals(14, Preferences.getAutoDeleteDays())
    }

    @Test
    fun switchAndRadioChoicesAreSaved() {
        val activity = open(2)
        // Turning the switch off stores -1. Turning it back on stores 7, not the 2 the screen was
        // opened with.
        activity.switch.isChecked = false
        assertEquals(-1, Preferences.getAutoDeleteDays())
        activity.switch.isChecked = true
        assertEquals(7, Preferences.getAutoDeleteDays())
        assertEquals(View.VISIBLE, activity.view<View>(R.id.days_container).visibility)
        // The click goes through the radio group's listener, so 30 is saved at once.
        activity.view<View>(R.id.button_thirty_days).performClick()
        assertEquals(30, Preferences.getAutoDeleteDays())
    }

    @Test
    fun clearIssuesVariantOnlyShowsTwoOrSevenDays() {
        AppVariantConfigProvider.config = AppVariantConfigProvider.config.copy(shouldClearIssues = true)
        // In this variant the switch is gone and the thirty-day button is not in the layout at
        // all. A stored -1 shows as seven days checked.
        with(open(-1)) {
            assertEquals(View.GONE, switch.visibility)
            assertNull(findViewById<View>(R.id.button_thirty_days))
            assertEquals(R.id.button_seven_days, days.checkedRadioButtonId)
        }
        assertEquals(R.id.button_two_days, open(2).days.checkedRadioButtonId)
    }

    @Test
    fun topBarTakesTheThemeColoursAndBackFinishes() {
        TestContentApi.server.appConfig = """{"top_bar_background_color":"#336699","top_bar_text_color":"#FFEE00"}"""
        // The reload blocks until the new config is applied, so the activity built next starts
        // with its colours.
        ConfigurationRepositoryFactory.repo.reload().blockingAwait()
        val activity = open(7)
        // Runs any work the screen queued on the main thread before the colours are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle()

        // The config's #336699 reaches the background as the opaque colour int 0xFF336699.
        assertEquals(0xFF336699.toInt(), (activity.view<View>(R.id.delete_top_bar).background as ColorDrawable).color)
        assertEquals(0xFFFFEE00.toInt(), activity.view<TextView>(R.id.title_label).currentTextColor)
        // The status bar is expected not to take the top bar's background colour.
        assertTrue(activity.window.statusBarColor != 0xFF336699.toInt())

        // Clicking the home button is expected to finish the activity.
        activity.view<View>(R.id.delete_home_button).performClick()
        assertTrue(activity.isFinishing)
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestContentApi.install()
    }
}
