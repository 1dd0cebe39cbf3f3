/*
 * Reads and writes a few user settings in one SharedPreferences file named after the package,
 * fetching the Context from Koin on each access. Every setter uses apply, so later reads see the
 * value at once while the disk write happens in the background.
 */
package se.synenia.media.reader.utils

import android.content.Context
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * The user's settings, in the app's default preferences file.
 */
object Preferences : KoinComponent {

    private const val AUTO_DELETE_DAYS = "auto_delete_days"
    private const val AUTOMATIC_DOWNLOADS = "automatic_downloads"
    private const val READER_TEXT_SIZE = "reader_text_size"

    private val preferences
        get() = get<Context>().run { getSharedPreferences("${packageName}_preferences", Context.MODE_PRIVATE) }

    /**
     * Days after which downloaded issues are deleted; -1, the default, means never.
     */
    @JvmStatic
    fun getAutoDeleteDays(): Int = preferences.getInt(AUTO_DELETE_DAYS, -1)

    @JvmStatic
    fun setAutoDeleteDays(days: Int) = preferences.edit().putInt(AUTO_DELETE_DAYS, days).apply()

    /** The titles whose new issues are downloaded automatically. */
    fun getAutomaticDownloadTitleIds(): Set<Int> =
        preferences.getStringSet(AUTOMATIC_DOWNLOADS, emptySet())!!.map { it.toInt() }.toSet()

    /**
     * Builds a new set from the stored one rather than changing the stored set in place. Turning
     * on an id already present, or off one that is absent, writes the same set. For example, {3}
     * with (7, true) writes {"3", "7"}.
     */
    fun setAutomaticDownload(titleId: Int, on: Boolean) = preferences.edit().putStringSet(AUTOMATIC_DOWNLOADS,
        (getAutomaticDownloadTitleIds().let { if (on) it + titleId else it - titleId }).map { it.toString() }.toSet()).apply()

    /** The reader's text size: 0 small, 1 medium (the default), 2 large. */
    fun getReaderTextSize(): Int = preferences.getInt(READER_TEXT_SIZE, 1)

    /**
     * Stores the size as given, without checking it against the three documented sizes.
     */
    fun setReaderTextSize(size: Int) = preferences.edit().putInt(READER_TEXT_SIZE, size).apply()
}
