/*
 * Serializable title models used by the repository's title and favourite requests.
 */
package se.synenia.prenly.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing sort_order decodes as 0, and a missing visible_in_automatic_downloads as true.
 */
@Serializable
data class Title(
    @SerialName("id") val id: Int,
    @SerialName("name") val name: String,
    @SerialName("sort_order") val sortOrder: Int = 0,
    @SerialName("visible_in_automatic_downloads") val isVisibleInAutomaticDownloads: Boolean = true,
)

/**
 * Titles that replaced earlier ones: previousTitleIds[i] became currentTitleIds[i].
 */
@Serializable
data class FavoriteTransferList(
    @SerialName("previous_title_ids") val previousTitleIds: List<Int>,
    @SerialName("current_title_ids") val currentTitleIds: List<Int>,
)

/**
 * The favourite title ids after a transfer.
 */
@Serializable
data class TransferredFavorites(@SerialName("favorite_title_ids") val favoriteTitleIds: List<Int>)
