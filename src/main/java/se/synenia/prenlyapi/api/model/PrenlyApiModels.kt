/*
 * Transfer objects that the Prenly API's JSON answers are read into, each field matched by its
 * snake_case serial name. Fields with defaults may be absent from an answer. Fields without
 * defaults must be present or the whole read fails: an issue's title_id and issue_id, an episode's
 * slug, guid, channel_slug, channel_title and title, and an audio url.
 */
package se.synenia.prenlyapi.api.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.joda.time.LocalDate

// The Prenly REST API's transfer objects, as its answers carry them.

@Serializable
data class AudioTO(@SerialName("duration") val duration: Long = 0, @SerialName("file_size") val fileSize: Long = 0)

@Serializable
data class IssueTO(
    @SerialName("title_id") val titleId: Int,
    @SerialName("issue_id") val issueId: String,
    @SerialName("name") val name: String? = null,
    @SerialName("publication_date") val publicationDate: String? = null,
)

/**
 * An absent issues key reads as null, not as an empty list.
 */
@Serializable
data class IssueListTO(@SerialName("issues") val issues: List<IssueTO>? = null)

@Serializable
data class PodcastEpisodeAudioTO(@SerialName("audio_url") val audioUrl: String)

@Serializable
data class PodcastStartPageEpisodeTO(
    @SerialName("slug") val slug: String,
    @SerialName("guid") val guid: String,
    @SerialName("channel_slug") val channelSlug: String,
    @SerialName("channel_title") val channelTitle: String,
    @SerialName("cover_image_url") val coverImageUrl: String? = null,
    @SerialName("title") val title: String,
    @SerialName("description") val description: String? = null,
    @SerialName("category") val category: String? = null,
    @SerialName("publish_date") val publishDateText: String? = null,
    @SerialName("episode_number") val episodeNumber: Int? = null,
    @SerialName("premium") val isPremium: Boolean = false,
    @SerialName("show_premium_label") val showPremiumLabel: Boolean = false,
    @SerialName("audio") val audio: AudioTO? = null,
    @SerialName("audio_url") val audioUrl: String? = null,
) {
    /**
     * Parsed on every read with Joda's ISO parser. Null text gives null, and text that is not a
     * date throws IllegalArgumentException here rather than during decoding.
     */
    val publishDate: LocalDate? get() = publishDateText?.let(LocalDate::parse)
}

/**
 * An absent episodes key reads as an empty list.
 */
@Serializable
data class PodcastStartPageEpisodeResultTO(@SerialName("episodes") val episodes: List<PodcastStartPageEpisodeTO> = emptyList())

/**
 * Both lists are required; an answer missing either fails to decode.
 */
@Serializable
data class TitleTransferListTO(
    @SerialName("previous_title_ids") val previousTitleIds: List<Int>,
    @SerialName("current_title_ids") val currentTitleIds: List<Int>,
)
