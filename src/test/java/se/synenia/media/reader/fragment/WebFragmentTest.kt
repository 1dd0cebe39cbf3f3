/*
 * Robolectric tests for the web tab fragment hosted in WebTabActivity. Each test starts the
 * activity from an intent built from CustomTabProperties and optional top bar parameters. It then
 * inspects the WebView through its shadow and drives the WebViewClient callbacks by hand. The fake
 * content server starts once per class and is reset after each test, together with the CMP holder
 * and the flush counter of the shadowed cookie manager.
 */
package se.synenia.media.reader.fragment

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.CookieManager
import android.webkit.RoboCookieManager
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLog
import se.synenia.media.reader.R
import se.synenia.media.reader.TestContentApi
import se.synenia.media.reader.activity.WebTabActivity
import se.synenia.media.reader.consentmanagement.ConsentManagementModuleHolder
import se.synenia.media.reader.consentmanagement.prenlyCmp
import se.synenia.media.reader.consentmanagement.ui.dialog.PrenlyCmpSettingsDialog
import se.synenia.media.reader.dialog.SubscriptionModalDialog
import se.synenia.media.reader.screens.startpage.model.TabPage.CustomTabProperties
import se.synenia.media.reader.usermanager.UserManager
import se.synenia.media.reader.utils.ConfigurationRepositoryFactory
import se.synenia.media.reader.web.JavascriptBridge
import se.synenia.prenly.domain.consentmanagement.NoCmp

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WebFragmentTest.RecordingCookieManager::class])
class WebFragmentTest {

    /**
     * The header list asks for three headers. Only those with a value are expected to be sent:
     * with token "t1", "Authorization" becomes "Bearer t1", "X-User-Token" becomes "t1", and
     * "X-Unknown" is left out.
     */
    private fun properties(navigator: Boolean = false, startPage: Boolean = false, bridge: Boolean = false) =
        CustomTabProperties(navigator, startPage, listOf("Authorization", "X-User-Token", "X-Unknown"), URL, bridge)

    /**
     * build returns an activity controller that is not yet created, so tests can step through the
     * lifecycle themselves. open runs the full setup.
     */
    private fun build(properties: CustomTabProperties = properties(), topBar: TopBarFragment.TopBarParameters? = null) =
        Robolectric.buildActivity(WebTabActivity::class.java, WebTabActivity.intent(RuntimeEnvironment.getApplication(), properties, topBar))

    private fun open(properties: CustomTabProperties = properties(), topBar: TopBarFragment.TopBarParameters? = null) =
        build(properties, topBar).setup()

    /**
     * The not-null assertion turns a missing view into a test failure instead of a later null
     * access.
     */
    private fun <T : View> ActivityController<WebTabActivity>.view(id: Int): T = get().findViewById<T>(id)!!
    private val ActivityController<WebTabActivity>.webView get() = view<WebView>(R.id.web_view)
    private val ActivityController<WebTabActivity>.shadow get() = shadowOf(webView)
    /**
     * The user manager comes from the Koin global context, so token updates reach every open tab.
     */
    private val userManager get() = GlobalContext.get().get<UserManager>()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun JavascriptBridge.post(action: String) = postMessage("""{"action":"$action"}""")

    /**
     * Reads a private field by reflection; it is used below to reach the tint a VectorDrawable
     * keeps in its state.
     */
    private fun Any.field(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)

    // The window's next frame tells the tree's scroll listeners; Robolectric draws no frames.
    private fun View.drawScrolled() =
        ViewTreeObserver::class.java.getDeclaredMethod("dispatchOnScrollChanged").apply { isAccessible = true }.invoke(viewTreeObserver)

    @After
    fun reset() {
        TestContentApi.reset()
        ConsentManagementModuleHolder.updateCmpModule(NoCmp)
        // The recording manager is one instance held in a companion object, so its count would
        // carry over between tests without this reset.
        RecordingCookieManager.manager.flushes = 0
    }

    @Test
    fun loadsItsUrlOnceWithTheSessionHeaders() {
        userManager.updateUserToken("t1")
        val web = open()
        assertEquals(URL, web.shadow.lastLoadedUrl)
        assertEquals(mapOf("Authorization" to "Bearer t1", "X-User-Token" to "t1"), web.shadow.lastAdditionalHttpHeaders)
        web.webView.loadUrl("https://news.example.com/other")
        // A pause and resume does not reload the tab URL over a page the user has moved to.
        web.pause().resume()
        assertEquals("https://news.example.com/other", web.shadow.lastLoadedUrl)
        // A view made anew, as on return from the back stack, loads the URL again.
        val fragment = web.get().webFragment
        web.get().supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        web.get().supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        assertEquals(URL, web.shadow.lastLoadedUrl)

        // Start page content loads when its view exists, other tabs only when resumed.
        assertEquals(URL, build(properties(startPage = true)).create().start().shadow.lastLoadedUrl)
        assertNull(build().create().start().shadow.lastLoadedUrl)
    }

    @Test
    fun urlsWaitForResumeAndQueueWhileAPageLoads() {
        // Created and started but not resumed, the fragment holds back loadUrl calls until resume.
        val web = build().create().start()
        web.get().webFragment.loadUrl("https://news.example.com/a")
        assertNull(web.shadow.lastLoadedUrl)
        web.resume()
        assertEquals("https://news.example.com/a", web.shadow.lastLoadedUrl)

        web.get().webFragment.loadUrl("https://news.example.com/b")
        web.get().webFragment.loadUrl("https://news.example.com/c")
        // While page a is loading, b and c wait. Each onPageStarted call below is expected to load
        // the next queued URL, in order.
        assertEquals("https://news.example.com/a", web.shadow.lastLoadedUrl)
        web.shadow.webViewClient.onPageStarted(web.webView, "https://news.example.com/a", null)
        assertEquals("https://news.example.com/b", web.shadow.lastLoadedUrl)
        web.shadow.webViewClient.onPageStarted(web.webView, "https://news.example.com/b", null)
        assertEquals("https://news.example.com/c", web.shadow.lastLoadedUrl)
    }

    @Test
    fun backGoesBackInTheHistoryThenLeaves() {
        val web = open()
        web.shadow.pushEntryToHistory(URL)
        web.shadow.pushEntryToHistory("https://news.example.com/a")
        web.get().onBackPressedDispatcher.onBackPressed()
        assertEquals(URL, web.webView.url)
        assertFalse(web.get().isFinishing)
        // With one entry left, goBack reports false, so the next back press finishes the activity.
        assertFalse(web.get().webFragment.goBack())
        web.get().onBackPressedDispatcher.onBackPressed()
        assertTrue(web.get().isFinishing)
    }

    @Test
    fun reselectReturnsToTheFirstPageOrScrollsToTheTop() {
        userManager.updateUserToken("t1")
        val web = open()
        listOf(URL, "https://news.example.com/a", "https://news.example.com/b").forEach(web.shadow::pushEntryToHistory)
        web.webView.loadUrl("https://news.example.com/b")
        web.get().webFragment.onReselected()
        // Reselect loads the tab URL again with the session headers. The history is cleared only
        // once onPageFinished reports that URL, and the list is then empty.
        assertEquals(URL, web.webView.url)
        assertEquals(URL, web.shadow.lastLoadedUrl)
        assertEquals("Bearer t1", web.shadow.lastAdditionalHttpHeaders["Authorization"])
        assertFalse(web.shadow.wasClearHistoryCalled())
        web.shadow.webViewClient.onPageFinished(web.webView, URL)
        assertTrue(web.shadow.wasClearHistoryCalled())
        assertEquals(0, web.webView.copyBackForwardList().size)

        web.webView.scrollTo(0, 300)
        web.get().webFragment.onReselected()
        // Already on the first page, a reselect scrolls to the top instead, here from 300 to 0.
        assertEquals(0, web.webView.scrollY)
    }

    @Test
    fun topBarShowsTheLabelThemeColoursAndAnUpArrowOnlyWithHistory() {
        // Without navigator the top bar is hidden; with navigator and no parameters the label
        // reads "Web".
        assertEquals(View.GONE, open().view<View>(R.id.top_bar).visibility)
        assertEquals("Web", open(properties(navigator = true)).view<TextView>(R.id.title_label).text)

        // Reloading the configuration repository picks up the new top bar colours from the server
        // before the activity opens.
        TestContentApi.server.appConfig = """{"top_bar_background_color":"#336699","top_bar_text_color":"#FFEE00"}"""
        ConfigurationRepositoryFactory.repo.reload().blockingAwait()
        val web = open(properties(navigator = true), TopBarFragment.TopBarParameters("News"))
        val topBar = web.view<Toolbar>(R.id.top_bar)
        val title = web.view<TextView>(R.id.title_label)
        assertEquals("News", title.text)
        // The colour strings have no alpha, so they are expected as fully opaque ARGB ints:
        // "#FFEE00" gives 0xFFFFEE00.
        assertEquals(0xFFFFEE00.toInt(), title.currentTextColor)
        assertEquals(0xFF336699.toInt(), (topBar.background as ColorDrawable).color)

        web.shadow.webViewClient.onPageFinished(web.webView, URL)
        // With a single page loaded there is no up arrow. It appears once the history holds two
        // entries and onPageFinished runs again.
        assertNull(topBar.navigationIcon)
        web.shadow.pushEntryToHistory(URL)
        web.shadow.pushEntryToHistory("https://news.example.com/a")
        web.shadow.webViewClient.onPageFinished(web.webView, "https://news.example.com/a")
        // The arrow takes the title's colour (VectorDrawable keeps its tint in its state).
        val iconState = topBar.navigationIcon!!.field("mVectorState")!!
        assertEquals(0xFFFFEE00.toInt(), (iconState.field("mTint") as ColorStateList).defaultColor)
        // The toolbar's only ImageButton is the up arrow. Clicking it goes back in the history
        // rather than leaving the activity.
        topBar.children.filterIsInstance<ImageButton>().single().performClick()
        assertEquals(URL, web.webView.url)
        assertFalse(web.get().isFinishing)
    }

    @Test
    @Suppress("DEPRECATION")
    fun intentAndOtherAppLinksGoToAndroid() {
        val web = open()
        val client = web.shadow.webViewClient
        val started = { shadowOf(web.get()).nextStartedActivity }

        // A web URL stays in the WebView: false means the view loads it and no activity starts.
        assertFalse(client.shouldOverrideUrlLoading(web.webView, "https://news.example.com/a"))
        assertNull(started())
        assertTrue(client.shouldOverrideUrlLoading(web.webView, "mailto:desk@news.example.com"))
        with(started()) {
            assertEquals(Intent.ACTION_VIEW, action)
            assertEquals(Uri.parse("mailto:desk@news.example.com"), data)
        }
        // An intent URI is parsed the standard Android way. Its scheme part replaces "intent", its
        // package is set, and the BROWSABLE category is added.
        assertTrue(client.shouldOverrideUrlLoading(web.webView, "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end"))
        with(started()) {
            assertEquals(Uri.parse("zxing://scan/"), data)
            assertEquals("com.example.scanner", `package`)
            assertTrue(hasCategory(Intent.CATEGORY_BROWSABLE))
        }
    }

    @Test
    fun jsBridgeOpensTheCmpSettingsAndOneSubscriptionDialog() {
        // Without the bridge flag no JavaScript interface is added.
        assertNull(open().shadow.getJavascriptInterface(JavascriptBridge.INTERFACE_NAME))

        ConsentManagementModuleHolder.updateCmpModule(prenlyCmp())
        val web = open(properties(bridge = true))
        val bridge = web.shadow.getJavascriptInterface(JavascriptBridge.INTERFACE_NAME) as JavascriptBridge
        val fragments = web.get().supportFragmentManager
        bridge.post(JavascriptBridge.MESSAGE_SHOW_CONSENT)
        idle()
        assertNotNull(fragments.findFragmentByTag(PrenlyCmpSettingsDialog.TAG))
        // Two subscription-required messages still leave a single SubscriptionModalDialog.
        repeat(2) {
            bridge.post(JavascriptBridge.MESSAGE_SUBSCRIPTION_REQUIRED)
            idle()
        }
        assertEquals(1, fragments.fragments.count { it is SubscriptionModalDialog })

        // Pages of other sites get no answer, and the bridge goes with the view.
        fragments.findFragmentByTag(SubscriptionModalDialog.TAG).let { (it as SubscriptionModalDialog).dismissNow() }
        web.webView.loadUrl("https://elsewhere.example.org/")
        bridge.post(JavascriptBridge.MESSAGE_SUBSCRIPTION_REQUIRED)
        idle()
        assertNull(fragments.findFragmentByTag(SubscriptionModalDialog.TAG))
        val webView = web.webView
        web.pause().stop().destroy()
        // Destroying the activity removes the interface from the WebView that held it.
        assertNull(shadowOf(webView).getJavascriptInterface(JavascriptBridge.INTERFACE_NAME))
    }

    @Test
    fun jsBridgeMessageThatIsNotJsonGoesToTheErrorHandler() {
        val bridge = open(properties(bridge = true)).shadow.getJavascriptInterface(JavascriptBridge.INTERFACE_NAME) as JavascriptBridge
        // The constant is posted bare instead of as a JSON object, so parsing fails and only an
        // error log is expected.
        bridge.postMessage(JavascriptBridge.MESSAGE_SHOW_CONSENT)
        idle()
        assertTrue(ShadowLog.getLogs().any { it.type == Log.ERROR && it.msg.startsWith("JS bridge message failed") })
    }

    @Test
    fun reportsScrollingOnlyWhileResumed() {
        val web = open()
        val reports = mutableListOf<Pair<Int, Int>>()
        // The listener gets the scroll y and the WebView's hash code. It is expected to hear 120
        // while resumed and nothing after pause.
        web.get().webFragment.setOnContentScrolledListener { y, hash -> reports += y to hash }
        web.webView.scrollTo(0, 120)
        web.webView.drawScrolled()
        assertEquals(listOf(120 to web.webView.hashCode()), reports)
        web.pause()
        web.webView.scrollTo(0, 40)
        web.webView.drawScrolled()
        assertEquals(1, reports.size)
    }

    @Test
    fun userTokenUpdateReloadsOnlyWithoutTheBridge() {
        userManager.updateUserToken("t1")
        val plain = open()
        val bridged = open(properties(bridge = true))
        listOf(plain, bridged).forEach { it.webView.loadUrl("https://news.example.com/other") }
        // A token change reloads the plain tab's URL on resume with the new header. The bridged
        // tab keeps the page it is on.
        userManager.updateUserToken("t2")
        listOf(plain, bridged).forEach { it.pause().resume() }
        assertEquals(URL, plain.shadow.lastLoadedUrl)
        assertEquals("Bearer t2", plain.shadow.lastAdditionalHttpHeaders["Authorization"])
        assertEquals("https://news.example.com/other", bridged.shadow.lastLoadedUrl)
    }

    @Test
    fun cookiesAreFlushedOnStop() {
        val web = open()
        assertEquals(0, RecordingCookieManager.manager.flushes)
        // One stop gives exactly one flush.
        web.pause().stop()
        assertEquals(1, RecordingCookieManager.manager.flushes)
    }

    /**
     * Android's cookie manager, counting flushes.
     */
    @Implements(CookieManager::class)
    class RecordingCookieManager {
        /**
         * A RoboCookieManager whose flush only counts calls.
         */
        class Manager : RoboCookieManager() {
            var flushes = 0
            override fun flush() {
                flushes++
            }
        }

        companion object {
            /**
             * The single instance returned from the shadowed CookieManager.getInstance for the
             * whole test run.
             */
            val manager = Manager()

            @JvmStatic
            @Implementation
            fun getInstance(): CookieManager = manager
        }
    }

    companion object {
        private const val URL = "https://news.example.com/tab"

        @BeforeClass
        @JvmStatic
        fun startServer() = TestContentApi.install()
    }
}
