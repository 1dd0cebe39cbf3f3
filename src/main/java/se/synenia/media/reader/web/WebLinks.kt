/*
 * Routes links a WebView meets to other apps. handleIntentUri turns an intent: link into the
 * intent it names, and loads its browser_fallback_url when no app takes it. openNonBrowserApp
 * sends any scheme outside BROWSER_SCHEMES to a VIEW intent. Both return false when the link is
 * left for the WebView to load.
 */
package se.synenia.media.reader.web

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebView
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.net.URISyntaxException
import timber.log.Timber

/**
 * Schemes the WebView shows itself; they are compared after lowercasing, so HTTPS matches too.
 */
private val BROWSER_SCHEMES = setOf("http", "https", "about", "data", "javascript", "file", "blob")

/**
 * Writes the cookies to storage off the calling thread.
 */
fun CookieManager.flushAsync() {
    // Completion is ignored, and errors only go to the log.
    Completable.fromAction { flush() }.subscribeOn(Schedulers.io()).subscribe({}, Timber::e)
}

/**
 * Hands an `intent:` link to Android as the intent it describes, as a browser does; when no app
 * takes it, the link's browser_fallback_url is loaded. True when the URI was an intent link.
 */
fun WebView.handleIntentUri(uri: Uri): Boolean {
    if (uri.scheme != "intent") return false
    val intent = try {
        Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME)
    } catch (e: URISyntaxException) {
        Timber.w(e, "Unreadable intent link")
        return true
    }
    intent.addCategory(Intent.CATEGORY_BROWSABLE)
    // With component and selector cleared and BROWSABLE added, Android resolves the intent only
    // among activities that accept browsable links, never one the link names directly.
    intent.component = null
    intent.selector = null
    try {
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        intent.getStringExtra("browser_fallback_url")?.let { loadUrl(it) }
    }
    return true
}

/**
 * Opens a link that a browser does not show (mailto:, tel:, market:, an app's own scheme) in the
 * app that takes it. True when an app was started.
 */
fun Context.openNonBrowserApp(uri: Uri): Boolean {
    val scheme = uri.scheme?.lowercase() ?: return false
    if (scheme in BROWSER_SCHEMES) return false
    return try {
        startActivity(Intent(Intent.ACTION_VIEW, uri))
        true
    } catch (e: ActivityNotFoundException) {
        Timber.w(e, "No app for %s", uri)
        false
    }
}
