/*
 * Holds a title group component's params, the titles' ids; clearing releases nothing.
 */
package se.synenia.media.reader.widget.startpage

import se.synenia.prenly.domain.model.startpage.TitleGroupParams

/** Presents a title group component of the start page. */
class TitleGroupComponentPresenter(val params: TitleGroupParams) : StartPageComponentPresenter {
    override fun onCleared() {}
}
