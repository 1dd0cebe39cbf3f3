package se.synenia.media.reader.screens.podcastdetails

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import se.synenia.media.reader.screens.podcastepisode.PodcastEpisodeItem

/** A podcast and one page of its episodes (newest first), those from offset on. */
@Serializable
data class PodcastDetails(
    @SerialName("slug") val slug: String,
    @SerialName("title") val title: String,
    @SerialName("description") val description: String? = null,
    @SerialName("episode_count") val episodeCount: Int,
    @SerialName("offset") val offset: Int = 0,
    @SerialName("episodes") val episodes: List<PodcastEpisodeItem> = emptyList(),
)
