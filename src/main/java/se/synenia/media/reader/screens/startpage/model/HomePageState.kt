package se.synenia.media.reader.screens.startpage.model

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/** What the home page shows. */
sealed class HomePageState {
    /** An error: its image, title and message. */
    data class Error(@DrawableRes val image: Int, @StringRes val title: Int, @StringRes val message: Int) : HomePageState()
}
