package se.synenia.media.reader.screens.podcastepisode

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A podcast episode from the content API: its audio is at audioUrl and lasts duration ms. */
@Serializable
data class PodcastEpisodeItem(
    @SerialName("guid") val guid: String,
    @SerialName("podcast_title") val podcastTitle: String? = null,
    @SerialName("title") val title: String,
    @SerialName("publication_date") val publicationDate: String? = null,
    @SerialName("duration") val duration: Long? = null,
    @SerialName("audio_url") val audioUrl: String,
)
