/*
 * Stores the chosen title as an int and the favourites as one comma-joined string, and reads them
 * again from preferences on every call. Only one instance exists, reached through getInstance.
 */
package se.synenia.media.reader.titlemanager

import android.content.Context
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import se.synenia.media.reader.titlemanager.model.UserTitleSelection

/**
 * Keeps the user's title and favourite titles in the private preferences file "title_manager".
 */
class TitleManagerImpl private constructor() : TitleManager, KoinComponent {

    /**
     * A getter, so the Context is fetched from Koin on every access.
     */
    private val preferences get() = get<Context>().getSharedPreferences("title_manager", Context.MODE_PRIVATE)

    /**
     * -1 is both the default and what setUserTitle writes for NoSelection, and any negative id
     * reads back as NoSelection.
     */
    override fun getUserTitle(): UserTitleSelection =
        preferences.getInt(USER_TITLE, -1).let { if (it < 0) UserTitleSelection.NoSelection else UserTitleSelection.SelectedTitle(it) }

    /**
     * For example, "3,7" gives [3, 7]. The default "" splits into one blank piece, which
     * toIntOrNull drops, leaving an empty list.
     */
    override fun favoriteTitles() =
        TitleManager.FavoriteTitles(preferences.getString(FAVORITES, "").orEmpty().split(',').mapNotNull { it.toIntOrNull() })

    fun setUserTitle(selection: UserTitleSelection) =
        preferences.edit().putInt(USER_TITLE, (selection as? UserTitleSelection.SelectedTitle)?.titleId ?: -1).apply()

    /**
     * [3, 7] is written as "3,7", and an empty list as "", which reads back as empty.
     */
    fun setFavoriteTitleIds(titleIds: List<Int>) = preferences.edit().putString(FAVORITES, titleIds.joinToString(",")).apply()

    companion object {
        private const val USER_TITLE = "user_title_id"
        private const val FAVORITES = "favorite_title_ids"
        private val instance = TitleManagerImpl()

        @JvmStatic
        fun getInstance() = instance
    }
}
