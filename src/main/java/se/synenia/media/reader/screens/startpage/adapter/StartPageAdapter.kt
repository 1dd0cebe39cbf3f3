/*
 * Declares only the listener through which pages report their vertical scroll offset and the hash
 * of the scrolled view.
 */
package se.synenia.media.reader.screens.startpage.adapter

/**
 * The start page's pager adapter; only the scroll report of its pages is joined here.
 */
interface StartPageAdapter {

    /**
     * Told when a start page tab's content scrolls; viewHash tells which view scrolled.
     */
    fun interface OnStarPageFragmentContentScrolled {
        fun onScrolled(currentScrollY: Int, viewHash: Int)
    }
}
