/*
 * Serializable push settings in which absent topics or subscriptions decode as empty.
 * topicSubscriptions comes as a JSON object whose string keys, such as "3", decode to Int topic
 * ids.
 */
package se.synenia.prenly.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The user's push notification registration: whether notifications are on, the topics offered
 * and the user's subscription to each, by topic id.
 */
@Serializable
data class PushRegistrationSettings(
    @SerialName("notifications_enabled") val notificationsEnabled: Boolean,
    @SerialName("topics") val topics: List<Topic> = emptyList(),
    @SerialName("topic_subscriptions") val topicSubscriptions: Map<Int, Boolean> = emptyMap(),
) {
    @Serializable
    data class Topic(@SerialName("id") val id: Int, @SerialName("name") val name: String)
}
