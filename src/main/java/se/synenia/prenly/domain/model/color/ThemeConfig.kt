/*
 * Colours from the app config, grouped by where they apply: top bar, tab bar, podcast premium
 * label and buttons. Each is a colour string, or null.
 */
package se.synenia.prenly.domain.model.color

/**
 * The colours the app config gives, as colour strings; null where the config gives none.
 */
data class ThemeConfig(
    val topBarColors: TopBarColors,
    val tabBarColors: TabBarColors,
    val podcastColors: PodcastColors,
    val buttonColors: ButtonColors,
) {
    data class TopBarColors(val topBarBackgroundColor: String?, val topBarTextColor: String?)

    data class TabBarColors(
        val tabBarBackgroundColor: String?,
        val tabBarSelectedTextColor: String?,
        val tabBarUnselectedTextColor: String?,
    )

    data class PodcastColors(val premiumLabelColor: String?, val premiumLabelBackgroundColor: String?)

    data class ButtonColors(val textColor: String?, val backgroundColor: String?)
}
