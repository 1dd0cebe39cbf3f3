/*
 * The contract for reading the chosen title and the favourite title ids, with FavoriteTitles
 * wrapping the ids as a list.
 */
package se.synenia.media.reader.titlemanager

import se.synenia.media.reader.titlemanager.model.UserTitleSelection

/** The user's titles: the one picked and the favourites. */
interface TitleManager {
    fun getUserTitle(): UserTitleSelection

    fun favoriteTitles(): FavoriteTitles

    data class FavoriteTitles(val favoriteTitleIds: List<Int>)
}
