package se.synenia.prenly.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** An article's audio: where it is and how long it plays (ms). */
@Serializable
data class ArticleAudioDetails(
    @SerialName("article_audio_path") val articleAudioPath: String,
    @SerialName("duration") val duration: Long? = null,
)
