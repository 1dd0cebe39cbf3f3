/*
 * Reads values from a Koin-injected CustomContentRepository by key. The nullable getters print and
 * swallow IOException and return null. The overloads that take a default build on them, so a
 * failure or a missing key yields the default.
 */
package se.synenia.media.reader.utils

import android.content.Context

import androidx.annotation.StringRes

import java.io.IOException
import java.net.URL
import java.util.Locale

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import se.synenia.prenly.domain.model.CustomContent

import unnamed.CustomContentRepository

object CustomContentCollectionUtil : KoinComponent {

    /**
     * by inject resolves the repository lazily on first use.
     */
    private val customContentRepository by inject<CustomContentRepository>()

    fun getString(key: String?): String? = try {
        customContentRepository.getCustomContent(key)?.value
    } catch (e: IOException) {
        e.printStackTrace()
        null
    }

    fun getUrl(key: String?): URL? = try {
        // Only entries typed URL are converted, and any other type gives null. A malformed value
        // makes URL throw MalformedURLException, an IOException, so that also ends in null.
        customContentRepository.getCustomContent(key)?.takeIf { it.type == CustomContent.StringType.URL }?.let { URL(it.value) }
    } catch (e: IOException) {
        e.printStackTrace()
        null
    }

    fun getString(context: Context, key: String?, @StringRes defaultValue: Int): String = getString(key, context.getString(defaultValue))

    /**
     * An empty string counts as missing and is replaced by defaultValue.
     */
    fun getString(key: String?, defaultValue: String): String = getString(key).let { if (it.isNullOrEmpty()) defaultValue else it }

    fun getUrl(key: String?, defaultValue: URL, locale: Locale): URL = getUrl(key) ?: defaultValue
}
