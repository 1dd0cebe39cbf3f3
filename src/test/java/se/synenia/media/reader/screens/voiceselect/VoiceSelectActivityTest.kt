/*
 * Exercises the voice selection screen with Robolectric's shadow TextToSpeech engine. open
 * registers the voices, builds the activity, makes the first voice active, calls the engine's init
 * listener with SUCCESS and drains the main looper, so each test starts from a ready engine. rows
 * lays out the RecyclerView at a fixed size and renders each attached row as text, so a test can
 * compare the whole list. That list is a header, an optional download row, then the voices sorted
 * by name with the active one checked. Tapping a row changes the engine's voice.
 */
package se.synenia.media.reader.screens.voiceselect

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import se.synenia.media.reader.R
import se.synenia.media.reader.TestContentApi
import se.synenia.media.reader.utils.ConfigurationRepositoryFactory

@RunWith(RobolectricTestRunner::class)
class VoiceSelectActivityTest {

    /**
     * A voice counts as not installed when its feature set holds KEY_FEATURE_NOT_INSTALLED;
     * installed voices get an empty set.
     */
    private fun voice(name: String, installed: Boolean = true) = Voice(
        name, Locale.US, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false,
        if (installed) emptySet() else setOf(TextToSpeech.Engine.KEY_FEATURE_NOT_INSTALLED),
    )

    /**
     * Always the engine the activity created most recently, so it can only be read after the
     * activity has been built.
     */
    private val engine: TextToSpeech get() = ShadowTextToSpeech.getLastTextToSpeechInstance()

    /**
     * Opens the screen with the engine holding these voices, the first one active, and the engine
     * reporting itself ready.
     */
    private fun open(vararg voices: Voice): VoiceSelectActivity {
        voices.forEach { ShadowTextToSpeech.addVoice(it) }
        val activity = Robolectric.buildActivity(VoiceSelectActivity::class.java).setup().get()
        // The active voice is set after the build because the engine only exists once the activity
        // has created it.
        voices.firstOrNull()?.let { engine.setVoice(it) }
        // Calls the init listener the activity gave the engine, with SUCCESS; without this the
        // screen lists no voices, as beforeTheEngineIsReadyOnlyTheHeaderShows checks.
        shadowOf(engine).onInitListener.onInit(TextToSpeech.SUCCESS)
        idle()
        return activity
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Each row as text: the header and download row by their text, a voice as "[x] name" or "[ ] name".
     */
    private fun VoiceSelectActivity.rows(): List<String> {
        val list = findViewById<RecyclerView>(R.id.voice_list)!!
        // An exact 1080 by 1920 measure and layout make the list bind its rows without a window.
        // Only rows that fit become children, so the lists used here stay short.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }.map { row ->
            val voiceName = row.findViewById<CompoundButton>(R.id.voice_name)
            // A row with a voice_name button is a voice row. Any other row is flattened into its
            // concatenated text.
            if (voiceName != null) "[${if (voiceName.isChecked) "x" else " "}] ${voiceName.text}" else row.allTexts()
        }
    }

    /**
     * Joins text depth-first in child order with no separator; views that are neither text nor
     * groups add nothing.
     */
    private fun View.allTexts(): String = when (this) {
        is TextView -> text.toString()
        is android.view.ViewGroup -> (0 until childCount).joinToString("") { getChildAt(it).allTexts() }
        else -> ""
    }

    private fun VoiceSelectActivity.tapRow(index: Int) {
        // Index 0 is the header, so with no download row index 2 is the second voice.
        findViewById<RecyclerView>(R.id.voice_list)!!.getChildAt(index).performClick()
        idle()
    }

    @After
    fun reset() = TestContentApi.reset()

    @Test
    fun listsTheVoicesWithTheActiveOneMarked() {
        val activity = open(voice("en-us-x-b"), voice("en-us-x-a"), voice("sv-se-x-a"))
        // The voices are registered as b, a, sv, with b active. The list sorts them by name, and
        // the check follows b rather than the first position.
        assertEquals(
            listOf("Choose which voice to use for speech synthesis", "[ ] en-us-x-a", "[x] en-us-x-b", "[ ] sv-se-x-a"),
            activity.rows(),
        )
    }

    @Test
    fun beforeTheEngineIsReadyOnlyTheHeaderShows() {
        // The init listener is never called here, so even with a voice registered only the header
        // is listed.
        ShadowTextToSpeech.addVoice(voice("en-us-x-a"))
        val activity = Robolectric.buildActivity(VoiceSelectActivity::class.java).setup().get()
        idle()
        assertEquals(listOf("Choose which voice to use for speech synthesis"), activity.rows())
    }

    @Test
    fun aTapActivatesThatVoice() {
        val activity = open(voice("en-us-x-a"), voice("en-us-x-b"))
        // Row 2 is en-us-x-b, after the header and en-us-x-a.
        activity.tapRow(2)
        assertEquals("en-us-x-b", engine.voice.name)
        assertEquals(listOf("[ ] en-us-x-a", "[x] en-us-x-b"), activity.rows().drop(1))
    }

    @Test
    fun aDownloadRowShowsWhileTheVoiceDataDownloads() {
        val activity = open(voice("en-us-x-a"), voice("sv-se-x-a", installed = false))
        // Picking the uninstalled Swedish voice checks it and puts the download row directly under
        // the header.
        activity.tapRow(2)
        assertEquals(
            listOf("Choose which voice to use for speech synthesis", "Downloading voice data…", "[ ] en-us-x-a", "[x] sv-se-x-a"),
            activity.rows(),
        )

        // The engine has fetched the data (its voice set starts again, now installed): the next
        // look at the voices, within seconds, drops the download row.
        ShadowTextToSpeech.reset()
        ShadowTextToSpeech.addVoice(voice("en-us-x-a"))
        ShadowTextToSpeech.addVoice(voice("sv-se-x-a"))
        // idleFor runs every main-looper task due within three simulated seconds, which has to
        // include that next look at the voices.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // sv-se-x-a stays checked after the engine's voice set is rebuilt.
        assertEquals(
            listOf("Choose which voice to use for speech synthesis", "[ ] en-us-x-a", "[x] sv-se-x-a"),
            activity.rows(),
        )
    }

    @Test
    fun topBarTakesTheThemeColoursAndBackFinishes() {
        // The config is set and reloaded before open, so the activity reads these colours as it
        // starts.
        TestContentApi.server.appConfig = """{"top_bar_background_color":"#336699","top_bar_text_color":"#FFEE00"}"""
        ConfigurationRepositoryFactory.repo.reload().blockingAwait()
        val activity = open(voice("en-us-x-a"))

        // The config's #336699 arrives as the opaque int 0xFF336699.
        assertEquals(0xFF336699.toInt(), (activity.findViewById<View>(R.id.top_bar)!!.background as ColorDrawable).color)
        assertEquals(0xFFFFEE00.toInt(), activity.findViewById<TextView>(R.id.title_label)!!.currentTextColor)

        activity.findViewById<View>(R.id.back_button)!!.performClick()
        assertTrue(activity.isFinishing)
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestContentApi.install()
    }
}
