/*
 * Boots the app under Robolectric against a local content API server loaded with sample data, and
 * prints what each screen and component shows instead of asserting on it. The companion starts the
 * server and points the API client at it before the Application is created. start then walks in
 * turn through the settings screens, voice selection, a web tab, the start page components, audio
 * playback through AudioService and the Compose screens. View-based screens are printed by
 * describe, which walks the view tree, and Compose ones by texts. Every wait goes through
 * idleUntil, so a screen that never loads fails the run after five seconds.
 */
package se.synenia.media.reader

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import contentapi.ContentApiServer
import java.util.Locale
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import se.synenia.media.audio.service.AudioService
import se.synenia.media.reader.activity.WebTabActivity
import se.synenia.media.reader.audio.PlayerStateHolder
import unnamed.PlaybackIssue
import unnamed.PlaybackStatus
import unnamed.PlayerState
import se.synenia.media.reader.database.TitleCache
import se.synenia.media.reader.fragment.TopBarFragment
import se.synenia.media.reader.screens.startpage.model.TabPage
import se.synenia.media.reader.usermanager.UserManager
import se.synenia.media.reader.utils.CustomTabUtil
import se.synenia.media.reader.web.JavascriptBridge
import se.synenia.media.reader.net.SyneniaContentApi
import se.synenia.media.reader.screens.settings.automaticdelete.AutomaticDeleteActivity
import se.synenia.media.reader.screens.voiceselect.VoiceSelectActivity
import se.synenia.media.reader.utils.ConfigurationRepositoryFactory
import se.synenia.media.reader.screens.startpage.ComponentsManagerViewModel
import se.synenia.media.reader.widget.startpage.*
import se.synenia.prenly.domain.model.startpage.*
import kotlinx.coroutines.*
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.fragment.app.FragmentActivity
import se.synenia.media.reader.dialog.readersettings.ReaderSettingsDialogFragment
import se.synenia.media.reader.forcelogin.ForceLoginActivity
import se.synenia.media.reader.instructions.InstructionsFragment
import se.synenia.media.reader.screens.forceupgrade.ForceUpgradeActivity
import se.synenia.media.reader.screens.podcastbrowserpage.PodcastBrowserPageFragment
import se.synenia.media.reader.screens.settings.automaticdownload.AutomaticDownloadsActivity
import se.synenia.media.reader.screens.settings.licenses.ui.LicensesScreen
import se.synenia.media.reader.screens.settings.notifications.NotificationSettingsFragment

/**
 * The README's start command: starts the content API stand-in with its sample data, boots the app
 * in its host (Robolectric, as Android starts it) and prints what it shows.
 * Run with `mvn -q -B test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // A non-null Koin context shows the Application's own start-up has run inside Robolectric.
        println("Started ${app.javaClass.name} (${app.packageName}), Koin running: ${GlobalContext.getOrNull() != null}")
        val config = ConfigurationRepositoryFactory.repo.config
        // If no configuration was loaded, config is null and the line prints null for the app
        // name.
        println("App config from ${server.url}: app name ${config?.appName}, media host ${SyneniaContentApi.mediaHost}")
        // take(1) prints only the first theme emitted and then ends the subscription.
        ConfigurationRepositoryFactory.repo.themeConfig.take(1).subscribe { println("Theme: $it") }
        TitleCache.update(false) { fresh, titles -> println("Titles (fresh: $fresh): ${titles.joinToString { it.name }}") }

        val automaticDelete = Robolectric.buildActivity(AutomaticDeleteActivity::class.java).setup().get()
        // Idling the main looper runs the work posted during setup, so the printed tree includes
        // it.
        shadowOf(Looper.getMainLooper()).idle()
        println("AutomaticDeleteActivity shows:")
        describe(automaticDelete.window.decorView, "  ")

        // Robolectric's TextToSpeech engine has no voices of its own: give it a device's few, the
        // first one active, and let it report itself ready once the screen has started it.
        val voices = listOf("en-US", "en-GB", "sv-SE").map { Voice("$it-voice", Locale.forLanguageTag(it), Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, emptySet()) }
        // The voices are added before the activity is built, so the engine the activity creates
        // already has them.
        voices.forEach { ShadowTextToSpeech.addVoice(it) }
        val voiceSelect = Robolectric.buildActivity(VoiceSelectActivity::class.java).setup().get()
        // The voice is set before onInit reports SUCCESS, so when the screen reacts to a ready
        // engine, en-US is already the active voice.
        ShadowTextToSpeech.getLastTextToSpeechInstance().let { engine ->
            engine.setVoice(voices.first())
            shadowOf(engine).onInitListener.onInit(TextToSpeech.SUCCESS)
        }
        shadowOf(Looper.getMainLooper()).idle()
        println("VoiceSelectActivity shows:")
        describe(voiceSelect.window.decorView, "  ")

        // The custom tab asks for the authorization header, so a user token is stored first, and
        // the printed headers show what the tab sent.
        GlobalContext.get().get<UserManager>().updateUserToken("sample-token")
        // A data URL gives the WebView a page without any network request.
        val page = "data:text/html,<h1>Synenia Reader</h1>"
        val webTab = Robolectric.buildActivity(WebTabActivity::class.java, WebTabActivity.intent(app,
            TabPage.CustomTabProperties(true, false, listOf(CustomTabUtil.HEADER_AUTHORIZATION), page, true), TopBarFragment.TopBarParameters("Web tab"))).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The WebView's shadow records the last loaded URL, its extra headers and the registered
        // JavaScript interfaces, which the next print reads.
        val webView = shadowOf(webTab.findViewById<WebView>(R.id.web_view))
        println("WebTabActivity shows ${webView.lastLoadedUrl} (headers ${webView.lastAdditionalHttpHeaders}, JS bridge ${webView.getJavascriptInterface(JavascriptBridge.INTERFACE_NAME) != null}):")
        describe(webTab.window.decorView, "  ")

        // The start page: the sample's articles component and a carousel of both titles.
        val startPage = GlobalContext.get().get<ComponentsManagerViewModel>()
        val articles = startPage.getOrCreateComponentPresenter(StartPagePartArticles(1, ArticlesParams()), "1") as ArticlesComponentPresenter
        // titles lists both title ids, and partsTitleIds only the second.
        val carousel = startPage.getOrCreateComponentPresenter(StartPagePartCarousel(CarouselStartPageComponentParams(
            titles = listOf(1, 2), partsTitleIds = listOf(2), showIssueDownloadButton = true)), "2") as CarouselComponentPresenter
        // A collector on the main scope gives uiStateFlow a subscriber while idleUntil runs the
        // main looper.
        MainScope().launch { carousel.uiStateFlow.collect {} }
        // The wait ends only when the carousel is in Data with items and a description. Any other
        // state, or an empty Data, keeps it waiting.
        idleUntil { (carousel.uiStateFlow.value as? CarouselComponentModel.Data)?.run { carouselItems.isNotEmpty() && componentDescription.isNotEmpty() } == true }
        (articles.uiStateFlow.value as ArticlesStartPageComponentUiState.Success).articleItemData.values
            .forEach { println("Start page article: ${it.headline}, audio ${it.audioStatus}") }
        (carousel.uiStateFlow.value as CarouselComponentModel.Data).carouselItems
            .forEach { println("Start page carousel: ${it.titleName} ${it.displayDate}, part ${it.partId}, ${it.downloadStatus}") }

        // The first article's audio through the audio service's media session: play, pause, skip forward and back.
        Robolectric.buildService(AudioService::class.java).create()
        // Each step runs its action, idles until the player state passes check, then prints that
        // state's status, article name and position. currentItem is cast to PlaybackIssue, so a
        // step with any other kind of item fails here.
        fun audio(step: String, action: () -> Unit, check: (PlayerState) -> Boolean) {
            action()
            idleUntil { check(PlayerStateHolder.playerState.blockingFirst()) }
            PlayerStateHolder.playerState.blockingFirst().run { println("Audio $step: ${playbackInfo.status} ${(currentItem as PlaybackIssue).articleName} at $position ms") }
        }
        // The same click toggles: the first call starts article 101, the second pauses it.
        audio("played", { articles.playArticleClicked(101) }) { it.playbackInfo.status == PlaybackStatus.Playing }
        audio("paused", { articles.playArticleClicked(101) }) { it.playbackInfo.status == PlaybackStatus.Paused }
        // The checks expect the position to go to exactly SKIP_STEP_MS and then back to 0, so this
        // holds only if pausing left it at 0. A null skip action fails at the !!.
        audio("skipped forward", { PlayerStateHolder.skipAction(1)!!.invoke() }) { it.position == AudioService.SKIP_STEP_MS }
        audio("skipped back", { PlayerStateHolder.skipAction(0)!!.invoke() }) { it.position == 0L }

        // The screens behind the dispatchers: Compose content, printed by its texts and controls.
        fun show(name: String, view: View) = println("$name shows:").also { view.texts().forEach { println("  $it") } }
        // These activities hold Compose content, so texts prints them rather than describe.
        listOf(ForceLoginActivity::class.java, ForceUpgradeActivity::class.java).forEach {
            show(it.simpleName, Robolectric.buildActivity(it).setup().get().window.decorView)
        }
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Each fragment replaces the previous one in the host's content view, and commitNow
        // creates its view before the wait.
        listOf(InstructionsFragment(), NotificationSettingsFragment(), PodcastBrowserPageFragment()).forEach { fragment ->
            host.supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
            // The print waits until no "Loading…" text is left in the fragment's Compose tree.
            idleUntil { "Loading…" !in fragment.requireView().texts() }
            show(fragment.javaClass.simpleName, fragment.requireView())
        }
        ReaderSettingsDialogFragment().let { dialog ->
            dialog.show(host.supportFragmentManager, null)
            // show commits the dialog's transaction asynchronously, so its view exists only after
            // the looper runs.
            idleUntil { dialog.view != null }
            show("ReaderSettingsDialogFragment", dialog.requireView())
        }
        // A bare ComponentActivity is given LicensesScreen as its content.
        show("Licenses screen", Robolectric.buildActivity(ComponentActivity::class.java).setup().get().apply { setContent { LicensesScreen() } }.window.decorView)
        val downloads = Robolectric.buildActivity(AutomaticDownloadsActivity::class.java).setup().get()
        // The downloads list is the content's first child. It counts as loaded once it holds more
        // than one view, since the heading alone is its first.
        idleUntil { downloads.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0).let { it is ViewGroup && it.childCount > 1 } }
        println("AutomaticDownloadsActivity shows:")
        describe(downloads.window.decorView, "  ")
    }

    /**
     * Prints the visible texts and controls of a view tree, with background colours.
     */
    private fun describe(view: View, indent: String) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (view.visibility != View.VISIBLE) return
        // Only a ColorDrawable with non-zero alpha is reported. Masking with 0xFFFFFF drops the
        // alpha byte, so 0xFF1B5E20 prints as #1B5E20.
        val background = (view.background as? ColorDrawable)?.takeIf { it.alpha != 0 }?.let { " background #%06X".format(it.color and 0xFFFFFF) } ?: ""
        // CompoundButton is matched before TextView, which it extends, so switches print with a
        // check mark rather than as plain text. Any other view prints only when it has a colour.
        when (view) {
            is CompoundButton -> println("$indent[${if (view.isChecked) "x" else " "}] ${view.text}")
            is TextView -> if (view.text.isNotEmpty()) println("$indent${view.text} (text #%06X)$background".format(view.currentTextColor and 0xFFFFFF))
            is ImageView -> println("$indent(image: ${view.contentDescription})$background")
            else -> if (background.isNotEmpty()) println("$indent${view.javaClass.simpleName}$background")
        }
        // Each level of children is indented two more spaces.
        if (view is ViewGroup) (0 until view.childCount).forEach { describe(view.getChildAt(it), "$indent  ") }
    }

    companion object {
        /**
         * The server starts when the companion is first used, which is before startServer reads
         * its URL.
         */
        private val server = ContentApiServer.sample().start()

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // The property is set before the test's Application is created, so the API client
            // built at start-up reads this URL.
            System.setProperty(SyneniaContentApi.BASE_URL_PROPERTY, server.url)
            // Rx io work then runs on the calling thread, so a request has completed when its call
            // returns.
            RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        }
    }
}
