/*
 * Compose UI for a banner component: a LazyRow that walks the banners in order and hands each,
 * with its index, to DispatchingLambda. bannerItemContent adds a banner's title as one row item.
 */
package se.synenia.media.reader.widget.startpage.banner.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import unnamed.BannerItem
import unnamed.DispatchingLambda

/** A start page banner component: its banners in a row, one page each. */
@Composable
fun BannerComponent(items: List<BannerItem>) = LazyRow {
    items.forEachIndexed { index, item -> DispatchingLambda(index, item, 2).invoke(this) }
}

/** Adds the banner at index as a page of the row: its title. */
fun bannerItemContent(index: Int, item: BannerItem, scope: LazyListScope): Any {
    // The key is the list position, which is unique within the row; a banner moved to another
    // position is treated as a new item.
    scope.item(key = index) { Text(item.title, Modifier.padding(8.dp)) }
    return Unit
}
