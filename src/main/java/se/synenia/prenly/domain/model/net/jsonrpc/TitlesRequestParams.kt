/*
 * Params of the getTitles request, with a builder for callers that set fields one at a time.
 */
package se.synenia.prenly.domain.model.net.jsonrpc

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TitlesRequestParams(@SerialName("preferred_title_id") val preferredTitleId: Int? = null) {

    class Builder {
        private var preferredTitleId: Int? = null

        fun setPreferredTitleId(titleId: Int) = apply { preferredTitleId = titleId }

        /**
         * If it is never set, preferredTitleId stays null.
         */
        fun build() = TitlesRequestParams(preferredTitleId)
    }
}
