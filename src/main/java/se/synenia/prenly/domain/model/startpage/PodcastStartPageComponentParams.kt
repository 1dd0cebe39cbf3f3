/*
 * Colours of a podcast start page component, all colour strings that default to null so the config
 * may leave any of them out.
 */
package se.synenia.prenly.domain.model.startpage

data class PodcastStartPageComponentParams(
    val podcastImageBackgroundColor: String? = null,
    val podcastEpisodeBackgroundColor: String? = null,
    val backgroundColor: String? = null,
    val headerTextColor: String? = null,
    val descriptionTextColor: String? = null,
    val textLabelColor: String? = null,
    val podcastsLinkTextColor: String? = null,
    val playIconColor: String? = null,
    val queueIconColor: String? = null,
)
