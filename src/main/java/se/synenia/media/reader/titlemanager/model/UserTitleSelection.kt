/*
 * Either NoSelection or a SelectedTitle carrying the chosen title's id.
 */
package se.synenia.media.reader.titlemanager.model

/**
 * The title the user picked, if any.
 */
sealed class UserTitleSelection {
    object NoSelection : UserTitleSelection()

    data class SelectedTitle(val titleId: Int) : UserTitleSelection()
}
