/*
 * Holds a web content component's id, params, source and coroutine scope. The scope is the
 * caller's, and clearing releases nothing, so it cancels nothing.
 */
package se.synenia.media.reader.widget.startpage

import kotlinx.coroutines.CoroutineScope
import se.synenia.prenly.domain.model.startpage.WebContentParams

/** The web content components' source. */
class WebContentRepository

/** Presents a web content component of the start page. */
class WebContentComponentPresenter(
    val componentId: String,
    private val repository: WebContentRepository,
    val params: WebContentParams,
    private val scope: CoroutineScope,
) : StartPageComponentPresenter {
    override fun onCleared() {}
}
