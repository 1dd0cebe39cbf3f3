/*
 * A single callback, onReselected, for a repeated tap on a visible tab.
 */
package se.synenia.media.reader.screens.startpage

/**
 * A tab that reacts when the user selects it again while it is showing.
 */
interface ReselectableTab {
    fun onReselected()
}
