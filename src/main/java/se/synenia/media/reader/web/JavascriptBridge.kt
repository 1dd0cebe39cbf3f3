/*
 * Registers itself on the web view at construction and stays active until release. Each
 * postMessage is moved to the main thread and checked against the host of the page shown at that
 * moment. It is then decoded as JSON with an action field and routed to the NavigationController.
 * release also drops messages still waiting to be dispatched.
 */
package se.synenia.media.reader.web

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import timber.log.Timber
import unnamed.PluginAndJsonLambda

/**
 * Lets the pages of the tab's site talk to the app: the page calls
 * `window.SyneniaApp.postMessage('{"action":"showConsentDialog"}')`, or with the action
 * `"showSubscriptionRequiredAlert"`.
 * Messages are handled on the main thread, and only while the web view shows a page on the host
 * of the tab's URL.
 */
class JavascriptBridge(private val params: JsBridgeParams) {

    private val mainHandler = Handler(Looper.getMainLooper())

    @Suppress("UNCHECKED_CAST")
    private val json = Json(builderAction = PluginAndJsonLambda(14) as JsonBuilder.() -> Unit)

    init {
        // The bridge is live from construction, and release undoes this registration.
        params.view.addJavascriptInterface(this, INTERFACE_NAME)
    }

    @JavascriptInterface
    fun postMessage(message: String) {
        // WebView calls JavascriptInterface methods off the main thread. Posting keeps the web
        // view reads and the navigation calls on the main thread.
        mainHandler.post { dispatch(message) }
    }

    private fun dispatch(message: String) {
        // Read at dispatch rather than at post, so a message whose page was replaced in the
        // meantime is judged by the new page. Hosts must match exactly, so a subdomain of the
        // tab's host is refused.
        val pageHost = params.view.url?.let { Uri.parse(it).host }
        if (pageHost != Uri.parse(params.url).host) {
            Timber.w("JS bridge message from another site ignored: %s", message)
            return
        }
        // Invalid JSON or a message without action throws a SerializationException, which goes to
        // PluginAndJsonLambda(15); the message is then dropped.
        val action = try {
            json.decodeFromString<Message>(message).action
        } catch (e: SerializationException) {
            PluginAndJsonLambda(15).invoke(e)
            return
        }
        // Actions are compared case-sensitively with the constants below.
        when (action) {
            MESSAGE_SHOW_CONSENT -> params.navController.showConsentDialog()
            MESSAGE_SUBSCRIPTION_REQUIRED -> params.navController.showSubscriptionRequiredAlert()
            else -> Timber.w("Unknown JS bridge message: %s", message)
        }
    }

    fun release() {
        // Queued dispatches are cleared first, so none runs after release.
        mainHandler.removeCallbacksAndMessages(null)
        params.view.removeJavascriptInterface(INTERFACE_NAME)
    }

    interface NavigationController {
        fun showConsentDialog()
        fun showSubscriptionRequiredAlert()
    }

    /**
     * The host of url gates messages, and view is the web view the bridge registers on.
     */
    data class JsBridgeParams(val url: String, val view: WebView, val navController: NavigationController)

    @Serializable
    private data class Message(val action: String)

    companion object {
        const val INTERFACE_NAME = "SyneniaApp"
        const val MESSAGE_SHOW_CONSENT = "showConsentDialog"
        const val MESSAGE_SUBSCRIPTION_REQUIRED = "showSubscriptionRequiredAlert"

        /** JSON of the bridge's messages: keys the app does not know are skipped. */
        @JvmStatic
        fun configureJson(builder: JsonBuilder): Any {
            builder.ignoreUnknownKeys = true
            return Unit
        }

        /** A message that failed is logged and dropped. */
        fun handleError(e: Exception): Any {
            // Logs the exception with its stack trace and returns Unit typed as Any.
            Timber.e(e, "JS bridge message failed")
            return Unit
        }
    }
}
