/*
 * Draws the notification settings from the view model's container state. Loading shows a loading
 * text; Loaded shows a switch for notifications and one per topic. Switches hold no state of their
 * own: a toggle sends an action, and the switch moves only when the view model has saved the
 * change and updated the state.
 */
package se.synenia.media.reader.screens.settings.notifications

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import se.synenia.media.reader.R
import se.synenia.media.reader.screens.settings.notifications.state.NotificationSettingsAction
import se.synenia.media.reader.screens.settings.notifications.state.NotificationSettingsState
import unnamed.ArgBoundFunction

/** The notification settings: a switch for notifications and one per topic, once the settings are loaded. */
@Composable
fun NotificationSettingsScreen(viewModel: NotificationSettingsViewModel) {
    val state by viewModel.container.stateFlow.collectAsState()
    Column(Modifier.padding(16.dp)) {
        Text(stringResource(R.string.notification_settings_title), style = MaterialTheme.typography.titleLarge)
        // Binding the delegated state to a local lets when smart-cast it to Loaded.
        when (val loaded = state) {
            // A failed load only posts RequestFailed, so the state and this text stay as they are.
            NotificationSettingsState.Loading -> Text(stringResource(R.string.loading))
            is NotificationSettingsState.Loaded -> {
                SwitchRow(stringResource(R.string.notification_settings_enabled), loaded.notificationsEnabled) {
                    viewModel.process(NotificationSettingsAction.NotificationsToggled(it))
                }
                loaded.topics.forEach { topic ->
                    SwitchRow(topic.name, loaded.userTopicSubscriptions[topic.id] == true) { ArgBoundFunction(viewModel, 18).invoke(topic.id, it) }
                }
            }
        }
    }
}

@Composable
private fun SwitchRow(text: String, checked: Boolean, onChange: (Boolean) -> Unit) =
    Row(Modifier.toggleable(checked, role = Role.Switch, onValueChange = onChange).padding(vertical = 8.dp)) {
        Text(text, Modifier.weight(1f))
        // The Switch has no callback, so the whole row handles the toggle as one touch target.
        Switch(checked, null)
    }

/** A topic's switch was turned on or off (ArgBoundFunction kind 18). */
fun onTopicChecked(viewModel: NotificationSettingsViewModel, topicId: Int, checked: Boolean): Any =
    viewModel.process(NotificationSettingsAction.TopicToggled(topicId, checked))
