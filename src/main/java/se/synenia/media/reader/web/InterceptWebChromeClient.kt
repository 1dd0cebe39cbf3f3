/*
 * Handles a page's request for a new window by giving WebView a new, unattached WebView as that
 * window. The first navigation in that window starts an ACTION_VIEW intent for its URL and
 * destroys the window, so such links open in whatever app handles them.
 */
package se.synenia.media.reader.web

import android.content.Intent
import android.os.Message
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.FragmentActivity

/**
 * Catches the windows a page opens (target="_blank", window.open): the first URL such a window
 * loads is handed to Android instead.
 */
class InterceptWebChromeClient(private val activity: FragmentActivity) : WebChromeClient() {

    override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
        val window = WebView(activity)
        window.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(windowView: WebView, request: WebResourceRequest): Boolean {
                activity.startActivity(Intent(Intent.ACTION_VIEW, request.url))
                // The window has served its purpose once its URL has been handed on.
                windowView.destroy()
                return true
            }
        }
        (resultMsg.obj as WebView.WebViewTransport).webView = window
        resultMsg.sendToTarget()
        return true
    }
}
