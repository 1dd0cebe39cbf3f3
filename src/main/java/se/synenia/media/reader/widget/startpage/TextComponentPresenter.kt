/*
 * Holds a text component's text and opens its links.
 */
package se.synenia.media.reader.widget.startpage

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Presents a text component of the start page; its links open in the browser. */
class TextComponentPresenter(val text: String) : StartPageComponentPresenter {
    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start the browser from a context that is not an activity.
     */
    fun onLinkClicked(context: Context, url: String) =
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))

    override fun onCleared() {}
}
