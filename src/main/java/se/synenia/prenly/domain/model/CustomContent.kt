/*
 * One serializable value tagged with its kind; type decodes only from the enum names TEXT and URL.
 */
package se.synenia.prenly.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One entry of the custom content collection: a text, or a URL given as text.
 */
@Serializable
data class CustomContent(@SerialName("value") val value: String, @SerialName("type") val type: StringType) {
    enum class StringType {
        TEXT,
        URL,
    }
}
