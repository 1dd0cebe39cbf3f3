/*
 * Holds a banner component's items for its view; clearing it has nothing to release.
 */
package se.synenia.media.reader.widget.startpage.banner

import se.synenia.media.reader.widget.startpage.StartPageComponentPresenter
import unnamed.BannerItem

/** Presents a banner component of the start page: its banners. */
class BannerComponentPresenter(val items: List<BannerItem>) : StartPageComponentPresenter {
    override fun onCleared() {}
}
