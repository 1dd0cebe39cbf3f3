/*
 * Consent management models. The app config selects NoCmp, DidomiCmp or PrenlyCmp, and the latter
 * two carry a config decoded by kotlinx.serialization. Defaults let optional keys be absent, while
 * a missing required key such as api_key or consent_expires_in fails decoding. Feature and Purpose
 * tie consent to app features and to the purposes stored with the user's choices.
 */
package se.synenia.prenly.domain.consentmanagement

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The consent management platform that the app config selects.
 */
sealed interface Cmp {

    /**
     * App features whose use depends on consent.
     */
    enum class Feature {
        ANALYTICS,
        ADVERTISING,
    }

    /**
     * Consent purposes. The enum name is the key stored with the user's choices; id is the key in
     * the CMP's configuration. Mandatory purposes are always consented.
     */
    enum class Purpose(val id: String, val mandatory: Boolean) {
        NECESSARY("necessary", true),
        ANALYTICS("analytics", false),
        MARKETING("marketing", false);

        companion object {
            /**
             * Linear search over the three purposes that returns null for an unknown id or name.
             * byName matches the enum name exactly, so "necessary" finds nothing there.
             */
            fun byId(id: String): Purpose? = entries.firstOrNull { it.id == id }

            fun byName(name: String): Purpose? = entries.firstOrNull { it.name == name }
        }
    }
}

object NoCmp : Cmp

data class DidomiCmp(val config: Config) : Cmp {

    /**
     * Enum map keys decode from enum names, so vendor_ids_by_feature is keyed like {"ANALYTICS":
     * [...]} and purpose_ids like {"MARKETING": "..."}; an unknown key fails decoding.
     */
    @Serializable
    data class Config(
        @SerialName("api_key") val apiKey: String,
        @SerialName("notice_id") val noticeId: String? = null,
        @SerialName("vendor_ids_by_feature") val vendorIdsByFeature: Map<Cmp.Feature, List<String>> = emptyMap(),
        @SerialName("purpose_ids") val purposeIds: Map<Cmp.Purpose, String> = emptyMap(),
    )
}

/**
 * The app's own CMP. Expiry times are in seconds; a zero fullyRejectedConsentExpiresIn means a
 * reject-all choice expires like any other.
 */
data class PrenlyCmp(val config: Config, val versionHash: String) : Cmp {

    @Serializable
    data class Config(
        @SerialName("texts") val texts: Texts,
        @SerialName("consent_expires_in") val consentExpiresIn: Int,
        @SerialName("fully_rejected_consent_expires_in") val fullyRejectedConsentExpiresIn: Int = 0,
    ) {

        @Serializable
        data class Texts(
            @SerialName("title") val title: String = "",
            @SerialName("description") val description: String = "",
            @SerialName("purposes") val purposes: List<PrenlyPurposes> = emptyList(),
        )

        /**
         * Each purpose starts unapproved and changeable unless the config says otherwise.
         */
        @Serializable
        data class PrenlyPurposes(
            @SerialName("id") val id: String,
            @SerialName("title") val title: String = "",
            @SerialName("description") val description: String = "",
            @SerialName("approved") val approved: Boolean = false,
            @SerialName("changeable") val changeable: Boolean = true,
        )
    }
}
