package se.synenia.media.reader.utils

import android.content.Context
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * The user's settings, in the app's default preferences file.
 */
object Preferences : KoinComponent {

    private const val AUTO_DELETE_DAYS = "auto_delete_days"

    private val preferences
        get() = get<Context>().run { getSharedPreferences("${packageName}_preferences", Context.MODE_PRIVATE) }

    /**
     * Days after which downloaded issues are deleted; -1, the default, means never.
     */
    @JvmStatic
    fun getAutoDeleteDays(): Int = preferences.getInt(AUTO_DELETE_DAYS, -1)

    @JvmStatic
    fun setAutoDeleteDays(days: Int) = preferences.edit().putInt(AUTO_DELETE_DAYS, days).apply()
}
