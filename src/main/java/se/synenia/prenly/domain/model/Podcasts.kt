package se.synenia.prenly.domain.model

import org.joda.time.LocalDate

/** A podcast episode's audio file: its length (s) and size (bytes). */
data class Audio(val duration: Long, val fileSize: Long)

/** Where a podcast episode's audio is played from. */
data class PodcastEpisodeAudio(val audioUrl: String)

/** A podcast episode as the start page and the podcast browser list it. */
data class PodcastStartPageEpisode(
    val slug: String,
    val guid: String,
    val channelSlug: String,
    val channelTitle: String,
    val coverImageUrl: String?,
    val title: String,
    val description: String?,
    val category: String?,
    val publishDate: LocalDate?,
    val episodeNumber: Int?,
    val isPremium: Boolean,
    val showPremiumLabel: Boolean,
    val audio: Audio,
    val audioUrl: String?,
)

/** A media file of the content, such as a thumbnail, by id and where it is fetched from. */
data class Media(val id: String, val url: String)
