/*
 * Shows a configured web page inside a tab. It reads its settings from a parcelable in the
 * arguments and sets up a WebView with JavaScript, DOM storage and an optional JavaScript bridge.
 * It loads the configured URL with extra headers once per view: in onViewCreated for start-page
 * content, otherwise on resume. URLs passed to loadUrl wait for resume and are queued while no
 * page exists or one is loading, and onPageStarted takes one queued URL per started page.
 * onPageFinished hides the progress bar, runs a one-shot pending action and refreshes the top bar
 * back icon, and scroll changes are forwarded only while resumed.
 */
package se.synenia.media.reader.fragment

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.R as AppCompatR
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import org.koin.android.ext.android.getKoinScope
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

import se.synenia.media.reader.R
import se.synenia.media.reader.base.R as BaseR
import se.synenia.media.reader.consentmanagement.ConsentManagementModuleHolder
import se.synenia.media.reader.databinding.FragmentWebBinding
import se.synenia.media.reader.dialog.SubscriptionModalDialog
import se.synenia.media.reader.event.UserTokenUpdatedEvent
import se.synenia.media.reader.screens.startpage.ReselectableTab
import se.synenia.media.reader.screens.startpage.adapter.StartPageAdapter
import se.synenia.media.reader.screens.startpage.model.TabPage
import se.synenia.media.reader.usermanager.UserManager
import se.synenia.media.reader.utils.CustomTabUtil
import se.synenia.media.reader.web.InterceptWebChromeClient
import se.synenia.media.reader.web.JavascriptBridge
import se.synenia.media.reader.web.flushAsync
import se.synenia.media.reader.web.handleIntentUri
import se.synenia.media.reader.web.openNonBrowserApp

import timber.log.Timber

/**
 * Implements ReselectableTab, so reselecting the tab either rewinds the history to its first page
 * or scrolls back to the top.
 */
class WebFragment : TopBarFragment(R.layout.fragment_web), ReselectableTab {
    /**
     * Non-null only between onViewCreated and onDestroyView; every use is null-safe, so calls made
     * without a view do nothing.
     */
    private var viewBinding: FragmentWebBinding? = null
    /**
     * Created only when the bridge is enabled in the properties, and released and cleared in
     * onDestroyView.
     */
    private var javascriptBridge: JavascriptBridge? = null

    /**
     * The up-indicator drawable is read from the theme's ActionBar style on first use, so a
     * context must be attached then; it may be null if the style defines none. NONE means no
     * synchronization, so it must be read from one thread.
     */
    private val navIcon by lazy(LazyThreadSafetyMode.NONE) {
        requireContext()
            .obtainStyledAttributes(null, AppCompatR.styleable.ActionBar, AppCompatR.attr.actionBarStyle, 0)
            .run {
                getDrawable(AppCompatR.styleable.ActionBar_homeAsUpIndicator).also {
                    // The typed array is recycled only after the drawable has been taken from it.
                    recycle()
                }
            }
    }

    /**
     * Sends the vertical scroll offset together with the view's hash code, so the receiver can
     * tell which view scrolled.
     */
    private val onScrollChangedListener = ViewTreeObserver.OnScrollChangedListener {
        viewBinding?.webView?.let { scrollView ->
            val scrollYOfScrollView = scrollView.scrollY
            val viewHash = scrollView.hashCode()

            // A fragment that is not resumed does not report its scrolling.
            if (isResumed) {
                onStarPageFragmentContentScrolled?.onScrolled(
                    currentScrollY = scrollYOfScrollView,
                    viewHash = viewHash
                )
            }
        }
    }

    private val userManager: UserManager by inject()

    // URLs requested while a page was still loading; loaded one by one as pages start
    private val nextURLs: ArrayDeque<String> = ArrayDeque()

    /**
     * Set by loadFragment. It is cleared in onDestroyView, and also by a token update when the
     * bridge is off, so the page can be loaded again.
     */
    private var fragmentLoaded = false
    /**
     * Set in onPageStarted and loadUrlInternal and cleared in onPageFinished; while it is true,
     * loadUrlInternal queues instead of loading.
     */
    private var loadingInProgress = false
    /**
     * Runs on the next onPageFinished and is then cleared, so it runs at most once.
     */
    private var pendingPageFinishedAction: Runnable? = null
    private var onStarPageFragmentContentScrolled: StartPageAdapter.OnStarPageFragmentContentScrolled? = null

    private val contributesToStartPage: Boolean
        get() = properties.contributesContentToStartPage
    private val enableJsBridgeArg: Boolean
        get() = properties.enableJsBridge
    private val headersArg: List<String>
        get() = properties.extraHttpHeaders
    private val showNavigationArg: Boolean
        get() = properties.showBrowserNavigator
    private val urlArg: String
        get() = properties.url

    /**
     * Throws if the arguments bundle is missing (requireArguments) or lacks the parcelable; it is
     * first read in onViewCreated through setupTopBar.
     */
    private val properties by lazy(LazyThreadSafetyMode.NONE) {
        BundleCompat.getParcelable(
            requireArguments(),
            ARG_PROPERTIES,
            TabPage.CustomTabProperties::class.java
        ) ?: throw IllegalArgumentException(
            "Use `newInstance` to provide arguments to WebFragment"
        )
    }
    /**
     * Lets the bridge open the consent settings or the subscription dialog.
     */
    private val jsBridgeNavController = object : JavascriptBridge.NavigationController {
        override fun showConsentDialog() {
            ConsentManagementModuleHolder.displayCmpSettingsDialog(requireActivity())
        }

        override fun showSubscriptionRequiredAlert() {
            // The tag lookup keeps repeated requests from stacking several dialogs.
            if (parentFragmentManager.findFragmentByTag(SubscriptionModalDialog.TAG) == null) {
                SubscriptionModalDialog.newInstance()
                    .show(parentFragmentManager, SubscriptionModalDialog.TAG)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Does nothing if the eager load in onViewCreated, or an earlier resume, already loaded
        // the page.
        loadFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewBinding = FragmentWebBinding.bind(view).also {
            this.viewBinding = it
        }

        setupTopBar(viewBinding)
        setupWebView(viewBinding)

        viewBinding.webView.viewTreeObserver.addOnScrollChangedListener(
            onScrollChangedListener
        )

        // onViewCreated runs before onResume, so start-page content starts loading earlier than
        // other tabs.
        if (shouldBeLoadedEagerly()) {
            loadFragment()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewBinding?.webView?.viewTreeObserver?.removeOnScrollChangedListener(
            onScrollChangedListener
        )
        viewBinding = null
        // Lets the next view created for this fragment load the URL again.
        fragmentLoaded = false
        javascriptBridge?.release()
        javascriptBridge = null
    }

    override fun onStop() {
        // Cookies are flushed before stopping so that they are persisted.
        CookieManager.getInstance().flushAsync()
        super.onStop()
    }

    private fun setupTopBar(viewBinding: FragmentWebBinding) {
        val showNavigation = showNavigationArg
        viewBinding.topBar.isVisible = showNavigation

        if (showNavigation) {
            // The tint is applied once here; updateTopBarNavIcon later shows or hides this same
            // drawable.
            navIcon?.let {
                it.setTint(getTopBarTextColor().resolve(requireContext()))
            }
            viewBinding.titleLabel.setText(getFragmentLabel(BaseR.string.tab_title_custom))
            viewBinding.topBar.setBackgroundColor(
                getTopBarBackgroundColor().resolve(requireContext())
            )
            viewBinding.titleLabel.setTextColor(
                getTopBarTextColor().resolve(requireContext())
            )

            viewBinding.topBar.setNavigationOnClickListener {
                requireActivity().onBackPressed()
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView(viewBinding: FragmentWebBinding) {
        val webView = viewBinding.webView
        setupWebViewClient(webView)
        webView.webChromeClient = InterceptWebChromeClient(requireActivity())
        webView.settings.run {
            javaScriptEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            domStorageEnabled = true
            setSupportMultipleWindows(true)
        }

        if (enableJsBridgeArg) {
            // The bridge is resolved from the Koin scope with the URL, the web view and the
            // navigation callbacks as parameters.
            javascriptBridge = getKoinScope().get(
                parameters = {
                    parametersOf(
                        JavascriptBridge.JsBridgeParams(
                            url = urlArg,
                            view = viewBinding.webView,
                            navController = jsBridgeNavController
                        )
                    )
                }
            )
        } else {
            Timber.e("JS bridge not enabled for web view")
        }
    }

    private fun setupWebViewClient(webView: WebView) {
        fun interceptLoad(webView: WebView, uri: Uri): Boolean {
            // Returning true makes the WebView skip its own load. Because || short-circuits,
            // openNonBrowserApp is tried only when handleIntentUri returns false.
            val mustIntercept = webView.handleIntentUri(uri) || webView.context.openNonBrowserApp(uri)
            return mustIntercept
        }

        webView.webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                // A null URL returns false, so the WebView loads it normally.
                return request.url?.let { uri -> interceptLoad(view, uri) } ?: false
            }

            // The String overload covers platform versions that call the older callback.
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                return url?.let { uriString -> interceptLoad(view, Uri.parse(uriString)) } ?: false
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                loadingInProgress = false
                viewBinding?.progressBar?.run {
                    // The progress bar fades out over 150 ms and then becomes invisible.
                    animate()
                        .setDuration(150)
                        .alpha(0f)
                        .withEndAction { this.isVisible = false }
                }
                // A null action does nothing here. An exception is logged rather than thrown, and
                // the action is cleared in either case.
                pendingPageFinishedAction.runCatching { this?.run() }
                    .onFailure { exception -> Timber.e(exception) }
                pendingPageFinishedAction = null

                // canGoBack may have changed after this navigation, so the back icon is
                // recomputed.
                viewBinding?.run { updateTopBarNavIcon(this) }
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                loadingInProgress = true
                // Each started page dequeues and loads at most one URL, and that load starts
                // another page. For example, with the queue [a, b]: a page start loads a, a's
                // start loads b, and b's start finds the queue empty.
                val nextUrl = if (nextURLs.isNotEmpty()) nextURLs.removeFirst() else null
                nextUrl?.let {
                    view.loadUrl(it)
                }
            }
        }
    }

    private fun updateTopBarNavIcon(viewBinding: FragmentWebBinding) {
        // Nothing changes while the top bar is hidden. When it is shown, the icon appears only if
        // the web view can go back and is removed otherwise.
        if (viewBinding.topBar.isVisible) {
            val icon = viewBinding.webView
                .takeIf { it.canGoBack() }
                ?.run { navIcon }
            viewBinding.topBar.navigationIcon = icon
        }
    }

    fun goBack(): Boolean {
        // Inside run, goBack resolves to WebView.goBack, not to this method. The result tells the
        // caller whether the back press was consumed by web history.
        viewBinding?.webView?.run {
            if (canGoBack()) {
                goBack()
                return true
            }
        }
        return false
    }

    private fun loadFragment() {
        // Loading happens once per view; a destroyed view or a user token update with the bridge
        // disabled resets this flag.
        if (fragmentLoaded) {
            return
        }
        viewBinding?.run {
            // Passing true also clears disk-cached files before the fresh load.
            webView.clearCache(true)
            webView.loadUrl(urlArg, CustomTabUtil.createHeaders(userManager, headersArg))
        }
        fragmentLoaded = true
    }

    fun loadUrl(url: String) {
        // A deferred load reaches the WebView only if the view still exists at resume time.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            loadUrlInternal(url)
        } else {
            // Defer loading until the fragment is resumed
            lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onResume(owner: LifecycleOwner) {
                    // The observer removes itself, so each deferred URL loads once.
                    owner.lifecycle.removeObserver(this)
                    loadUrlInternal(url)
                }
            })
        }
    }

    private fun loadUrlInternal(url: String) {
        val viewBinding = viewBinding ?: return
        // Queues when the WebView has no page yet (originalUrl is null) or a page is still
        // loading; onPageStarted loads queued URLs later.
        if (viewBinding.webView.originalUrl == null || loadingInProgress) {
            nextURLs.add(url)
        } else {
            viewBinding.webView.loadUrl(url)
            loadingInProgress = true
        }
    }

    private fun shouldBeLoadedEagerly(): Boolean = contributesToStartPage

    override fun onReselected() {
        viewBinding?.webView?.run {
            val history = copyBackForwardList()
            // The offset is computed from the history size, not the current index. With 4 entries
            // and the current page last, goBackOrForward(-3) lands on the first entry. The URL is
            // then reloaded, and the pending action clears the history once loading finishes.
            if (history.size > 1 && canGoBack()) {
                // Return to the first page, reload it and drop the history once it has loaded
                goBackOrForward(1 - history.size)
                pendingPageFinishedAction = Runnable { clearHistory() }
                loadUrl(urlArg, CustomTabUtil.createHeaders(userManager, headersArg))
            } else if (scrollY > 0 || scrollX > 0) {
                scrollTo(0, 0)
            }
        }
    }

    /**
     * When the bridge is disabled, a token update lets the next onResume reload the page with
     * newly built headers.
     */
    fun onEventMainThread(event: UserTokenUpdatedEvent?) {
        if (!enableJsBridgeArg) {
            fragmentLoaded = false
        }
    }

    fun setOnContentScrolledListener(onStarPageFragmentContentScrolled: StartPageAdapter.OnStarPageFragmentContentScrolled?) {
        this.onStarPageFragmentContentScrolled = onStarPageFragmentContentScrolled
    }

    companion object {
        private const val ARG_PROPERTIES = "ARG_PROPERTIES"

        /**
         * Defaults for a blank page with no navigator, no extra headers and no bridge.
         */
        val PROPERTIES_EMPTY = TabPage.CustomTabProperties(
            showBrowserNavigator = false,
            contributesContentToStartPage = false,
            extraHttpHeaders = emptyList(),
            url = "about:blank",
            enableJsBridge = false
        )

        /**
         * JvmOverloads adds a Java overload that takes only the properties.
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(
            topBarParameters: TopBarFragment.TopBarParameters? = null,
            properties: TabPage.CustomTabProperties,
        ): WebFragment {
            return WebFragment().apply {
                // The properties are stored under ARG_PROPERTIES, where the lazy properties field
                // reads them back.
                arguments = bundleOf(
                    "ARG_EXTRA_TOP_BAR_PROPERTIES" to topBarParameters,
                    ARG_PROPERTIES to properties
                )
            }
        }
    }
}
