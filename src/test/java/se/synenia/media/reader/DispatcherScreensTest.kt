/*
 * Tests the Compose screens reached through the app's activities, fragments and dispatch lambdas
 * by reading the texts of their semantics tree and clicking labelled controls. The top-level
 * helpers find a view's Compose root, flatten its semantics nodes and turn each node into a label
 * from its text or content description. Each test puts data on the shared content API server,
 * shows a screen in a Robolectric activity and waits with idleUntil. It then checks texts,
 * activity results, server state or stored preferences, and reset empties the server after every
 * test.
 */
package se.synenia.media.reader

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.*
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import contentapi.ContentApiServer.Podcast
import contentapi.ContentApiServer.PodcastEpisode
import contentapi.ContentApiServer.Title
import org.junit.After
import org.junit.Assert.*
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import se.synenia.media.reader.database.TitleCache
import se.synenia.media.reader.dialog.readersettings.ReaderSettingsDialogFragment
import se.synenia.media.reader.forcelogin.ForceLoginActivity
import se.synenia.media.reader.imageloader.StartPageMediaModel
import se.synenia.media.reader.instructions.InstructionsFragment
import se.synenia.media.reader.screens.forceupgrade.ForceUpgradeActivity
import se.synenia.media.reader.screens.podcastbrowserpage.PodcastBrowserPageFragment
import se.synenia.media.reader.screens.settings.automaticdownload.AutomaticDownloadsActivity
import se.synenia.media.reader.screens.settings.licenses.ui.LicensesScreen
import se.synenia.media.reader.screens.settings.notifications.NotificationSettingsFragment
import se.synenia.media.reader.screens.startpage.HomePageFragment
import se.synenia.media.reader.screens.startpage.model.HomePageState.Content.StartPageTopBar.UserPreferredTitleIcon
import se.synenia.media.reader.utils.Preferences
import unnamed.*

/** Compose content's texts, in order, and a click on the control that shows a label. */
fun View.composeRoot(): ViewRootForTest? = this as? ViewRootForTest ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.composeRoot() }
/**
 * Pre-order flattening puts a node before its children, which keeps labels in the tree's reading
 * order.
 */
private fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }
/**
 * Text pieces are joined with spaces, so ["Log", "in"] gives "Log in". A node with no text falls
 * back to its content description, and one with neither gives null and is dropped.
 */
private val SemanticsNode.label get() = (config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: config.getOrNull(SemanticsProperties.ContentDescription))?.joinToString(" ")
/**
 * idleUntil { true } idles the main looper once so pending recomposition runs. The unmerged tree
 * keeps each text as its own node instead of folding it into its clickable parent.
 */
fun View.texts(): List<String> = idleUntil { true }.let { composeRoot()!!.semanticsOwner.unmergedRootSemanticsNode.all().mapNotNull { it.label } }
/**
 * The merged tree puts a button's text on the node holding OnClick. Requiring that action means
 * click("Log in") skips the heading "Log in to continue". No match throws NoSuchElementException.
 */
fun View.click(label: String) = composeRoot()!!.semanticsOwner.rootSemanticsNode.all()
    .first { it.label?.contains(label) == true && SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!()

@RunWith(RobolectricTestRunner::class)
class DispatcherScreensTest {
    // The shadow application records started activities, which the force-upgrade test reads.
    private val app = shadowOf(RuntimeEnvironment.getApplication())
    private val server = TestContentApi.server

    // The server is one object for the whole class, so its lists and flags are emptied after every
    // test.
    @After
    fun reset() = TestContentApi.reset()

    private fun <A : Activity> start(type: Class<A>): A = Robolectric.buildActivity(type).setup().get()
    // commitNow adds the fragment synchronously, so its view exists when host returns.
    private fun host(fragment: Fragment) = start(FragmentActivity::class.java).also {
        it.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    }

    @Test
    fun forceLoginShowsItsMessageAndLogInReturnsToTheApp() {
        val activity = start(ForceLoginActivity::class.java)
        assertEquals(listOf("Log in to continue", "You need to be logged in to use the app.", "Log in"), activity.window.decorView.texts())
        activity.window.decorView.click("Log in")
        // Comparing pairs checks the result code and finishing in one assertion.
        assertEquals(Activity.RESULT_OK to true, shadowOf(activity).resultCode to activity.isFinishing)
    }

    @Test
    fun forceUpgradeShowsItsMessageAndUpdateOpensTheStorePage() {
        val view = start(ForceUpgradeActivity::class.java).window.decorView
        assertEquals(listOf("Update required", "This version of the app is no longer supported. Update to continue.", "Update"), view.texts())
        view.click("Update")
        // Update starts an activity whose data is the store page for the app's package.
        assertEquals("market://details?id=se.synenia.media.reader", app.nextStartedActivity.dataString)
    }

    @Test
    fun instructionsShowHeadingBodyAndAButtonThatClosesThem() {
        val fragment = InstructionsFragment()
        val view = host(fragment).window.decorView
        assertEquals(listOf("How to read", "Swipe to turn the pages. Tap an article to read it, and tap the play button to listen to it.", "Got it"), view.texts())
        view.click("Got it")
        // Got it removes the fragment, and the wait fails after five seconds if it stays added.
        idleUntil { !fragment.isAdded }
    }

    @Test
    fun notificationSettingsShowTheSwitchesAndSaveATopic() {
        server.notificationsEnabled = true
        server.pushTopics += mapOf(1 to "Sports", 2 to "Culture")
        // Topic 2 starts subscribed, so only the click on Sports, topic 1, can make the final wait
        // pass.
        server.topicSubscriptions[2] = true
        val view = host(NotificationSettingsFragment()).window.decorView
        idleUntil { "Sports" in view.texts() }
        assertEquals(listOf("Notifications", "Allow notifications", "Sports", "Culture"), view.texts())
        view.click("Sports")
        // The click saves through the server, so the test waits until the server holds topic 1 as
        // subscribed.
        idleUntil { server.topicSubscriptions[1] == true }
    }

    @Test
    fun podcastBrowserListsTheEpisodes() {
        server.podcasts += listOf(Podcast("daily", "Daily", "", listOf(PodcastEpisode("g1", "Morning talk", "2024-05-01", 0, "a.mp3"))),
            Podcast("weekly", "Weekly", "", listOf(PodcastEpisode("g2", "Deep dive", "2024-05-02", 0, "b.mp3"))))
        val view = host(PodcastBrowserPageFragment()).window.decorView
        idleUntil { "Daily" in view.texts() }
        // Each episode's name comes before its podcast's name, in the order the podcasts were
        // added.
        assertEquals(listOf("Podcasts", "Morning talk", "Daily", "Deep dive", "Weekly"), view.texts())
    }

    @Test
    fun readerSettingsShowTheTextSizesAndKeepTheChoice() {
        val fragment = ReaderSettingsDialogFragment()
        fragment.show(start(FragmentActivity::class.java).supportFragmentManager, "settings")
        idleUntil { fragment.view != null }
        val view = fragment.requireView()
        assertEquals(listOf("Reader settings", "Text size", "Small", "Medium", "Large", "Done"), view.texts())
        view.click("Large")
        // Choosing Large stores 2 at once, before Done is clicked.
        assertEquals(2, Preferences.getReaderTextSize())
        view.click("Done")
        idleUntil { !fragment.isAdded }
    }

    @Test
    fun licensesListTheLibrariesOfTheDataFile() {
        val texts = start(ComponentActivity::class.java).apply { setContent { LicensesScreen() } }.window.decorView.texts()
        assertEquals(listOf("Licenses", "Kotlin Standard Library", "Apache License 2.0"), texts.take(3))
        assertEquals("BSD 3-Clause License", texts[texts.indexOf("Protocol Buffers") + 1])
        // One heading plus a name and a licence for each of 57 libraries makes 115 texts.
        assertEquals(1 + 2 * 57, texts.size)
    }

    @Test
    fun automaticDownloadsShowTheTitlesAndKeepASwitch() {
        // The expected list orders titles by the third Title argument, Weekend (1) before Morning
        // (2), and leaves out Hidden, built with false.
        server.titles += listOf(Title(1, "Morning", 2), Title(2, "Weekend", 1), Title(3, "Hidden", 3, false))
        // The title cache is filled before the activity starts, so the list has titles to show.
        TitleCache.update(true) { _, _ -> }
        val list = start(AutomaticDownloadsActivity::class.java).findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        // Three children: the heading and the two shown titles.
        idleUntil { list.childCount == 3 }
        val switches = list.children.toList()
        assertEquals(listOf("Automatic downloads", "Weekend", "Morning"), switches.map { (it as TextView).text.toString() })
        (switches[2] as CompoundButton).isChecked = true
        // switches[2] is Morning, id 1, so checking it stores the set {1}.
        assertEquals(setOf(1), Preferences.getAutomaticDownloadTitleIds())
    }

    @Test
    fun startPagePiecesAndTheHomePageTopBar() {
        // Each ArgBoundFunction is cast to a composable with no arguments and called inside
        // setContent with its bound target.
        @Suppress("UNCHECKED_CAST")
        fun content(target: Any, kind: Int) = ArgBoundFunction(target, kind) as @Composable () -> Unit
        val activity = start(ComponentActivity::class.java).apply {
            setContent {
                content(HomePageComponent("c", "Top stories"), 9)()
                content(StartPageMediaModel("/m.jpg", "Cover"), 12)()
                content(UserPreferredTitleIcon(1, "Morning"), 13)()
                content(ScreenContent("About", "Version 1"), 27)()
                // DispatchingLambda is invoked with the LazyRow's scope as its receiver, which
                // adds the banner as an item.
                LazyRow { DispatchingLambda(0, BannerItem("Summer sale", null), 2).invoke(this) }
            }
        }
        // The texts follow the order the pieces were composed in.
        assertEquals(listOf("Top stories", "Cover", "Morning", "About", "Version 1", "Summer sale"), activity.window.decorView.texts())

        val home = HomePageFragment().also { host(it) }
        // Called with 0.5, the lambda gives the top bar the colour with alpha 0.5 × 255 = 127.5,
        // kept as 0x7F, so 0x1B5E20 becomes 0x7F1B5E20.
        DispatchingLambda(home, 0x1B5E20, 4).invoke(0.5f)
        assertEquals(0x7F1B5E20, (home.topBar.background as ColorDrawable).color)
    }

    companion object {
        /**
         * install runs before any test's Application starts, so the app's client reads the
         * server's URL.
         */
        @BeforeClass
        @JvmStatic
        fun startServer() = TestContentApi.install()
    }
}
