/*
 * Models what the home page draws: either an Error carrying three resource ids, which
 * ConnectionError resolves, or Content with its top bar. Because the class is sealed, a when over
 * it needs only these two branches.
 */
package se.synenia.media.reader.screens.startpage.model

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/** What the home page shows. */
sealed class HomePageState {
    /** An error: its image, title and message. */
    data class Error(@DrawableRes val image: Int, @StringRes val title: Int, @StringRes val message: Int) : HomePageState()

    /** The home page's content: its top bar, with the icon of the user's preferred title when there is one. */
    data class Content(val topBar: StartPageTopBar) : HomePageState() {
        data class StartPageTopBar(val userPreferredTitleIcon: UserPreferredTitleIcon?) {
            /**
             * titleName is shown as the top bar icon's content description.
             */
            data class UserPreferredTitleIcon(val titleId: Int, val titleName: String)
        }
    }
}
