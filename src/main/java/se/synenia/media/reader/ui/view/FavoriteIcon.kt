/*
 * Draws the favourite toggle's heart from the favorite flag alone. Its null content description
 * means accessibility services skip the icon itself.
 */
package se.synenia.media.reader.ui.view

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/** The favourite toggle's icon: a filled heart when favourite, an outline otherwise. */
@Composable
fun FavoriteIcon(favorite: Boolean) {
    Icon(if (favorite) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder, contentDescription = null)
}
