/*
 * Screen state for notification settings: Loading until data arrives, then Loaded with the enabled
 * flag, available topics and per-topic subscriptions.
 */
package se.synenia.media.reader.screens.settings.notifications.state

import se.synenia.prenly.domain.model.PushRegistrationSettings

sealed interface NotificationSettingsState {
    data object Loading : NotificationSettingsState

    data class Loaded(
        val notificationsEnabled: Boolean,
        val topics: List<PushRegistrationSettings.Topic>,
        val userTopicSubscriptions: Map<Int, Boolean> = mapOf()
    ) : NotificationSettingsState
}
