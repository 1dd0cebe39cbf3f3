/*
 * Contract for an Orbit container that handles notification settings actions via process.
 */
package se.synenia.media.reader.screens.settings.notifications.state

import org.orbitmvi.orbit.ContainerHost

interface NotificationSettingsActionProcessor :
    ContainerHost<NotificationSettingsState, NotificationSettingsSideEffect> {
    fun process(action: NotificationSettingsAction)
}
