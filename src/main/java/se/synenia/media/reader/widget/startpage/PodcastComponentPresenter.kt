/*
 * Holds a podcast component's params for its view; clearing it has nothing to release.
 */
package se.synenia.media.reader.widget.startpage

import se.synenia.prenly.domain.model.startpage.PodcastStartPageComponentParams

/** Presents a podcast component of the start page. */
class PodcastComponentPresenter(val params: PodcastStartPageComponentParams) : StartPageComponentPresenter {
    override fun onCleared() {}
}
