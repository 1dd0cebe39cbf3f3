/*
 * Defines the notification settings screen's inputs, which turn notifications on or off or
 * subscribe or unsubscribe a topic by its id, and its single side effect, a failed request.
 */
package se.synenia.media.reader.screens.settings.notifications.state

sealed interface NotificationSettingsAction {
    data class NotificationsToggled(val enabled: Boolean) : NotificationSettingsAction

    data class TopicToggled(val topicId: Int, val subscribed: Boolean) : NotificationSettingsAction
}

sealed interface NotificationSettingsSideEffect {
    /**
     * The settings could not be loaded, or a change could not be saved and the state keeps the
     * previous choice.
     */
    data object RequestFailed : NotificationSettingsSideEffect
}
