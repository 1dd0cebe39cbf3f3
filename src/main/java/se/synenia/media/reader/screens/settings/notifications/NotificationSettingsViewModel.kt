/*
 * Keeps the notification settings state in an Orbit container that starts Loading. Its start block
 * awaits the settings once and either turns them into Loaded or posts RequestFailed, leaving
 * Loading in place. process turns each action into a repository request, and save awaits that
 * request inside an intent.
 */
package se.synenia.media.reader.screens.settings.notifications

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.reactivex.rxjava3.core.Observable
import kotlinx.coroutines.rx3.awaitFirst
import org.orbitmvi.orbit.container
import se.synenia.media.reader.screens.settings.notifications.state.NotificationSettingsAction
import se.synenia.media.reader.screens.settings.notifications.state.NotificationSettingsActionProcessor
import se.synenia.media.reader.screens.settings.notifications.state.NotificationSettingsSideEffect
import se.synenia.media.reader.screens.settings.notifications.state.NotificationSettingsState
import se.synenia.prenly.domain.model.Repository
import se.synenia.prenly.domain.model.net.DataResult
import se.synenia.prenly.domain.response.EmptyResponse

/**
 * Loads the push registration settings when the screen starts and saves each change the user
 * makes; the state follows a change once it is saved.
 */
class NotificationSettingsViewModel(private val repository: Repository) : ViewModel(), NotificationSettingsActionProcessor {

    override val container = viewModelScope.container<NotificationSettingsState, NotificationSettingsSideEffect>(
        NotificationSettingsState.Loading
    ) {
        val result = repository.getPushRegistrationSettings().awaitFirst()
        if (result.indicatesSuccess()) {
            reduce {
                NotificationSettingsState.Loaded(
                    result.data.notificationsEnabled,
                    result.data.topics,
                    result.data.topicSubscriptions,
                )
            }
        } else {
            postSideEffect(NotificationSettingsSideEffect.RequestFailed)
        }
    }

    override fun process(action: NotificationSettingsAction) {
        when (action) {
            is NotificationSettingsAction.NotificationsToggled -> save(repository.setNotificationsEnabled(action.enabled)) {
                it.copy(notificationsEnabled = action.enabled)
            }
            is NotificationSettingsAction.TopicToggled -> save(repository.setTopicSubscription(action.topicId, action.subscribed)) {
                // Adding the pair replaces or adds that topic's entry: {3=false} with topic 3
                // turned on becomes {3=true}.
                it.copy(userTopicSubscriptions = it.userTopicSubscriptions + (action.topicId to action.subscribed))
            }
        }
    }

    private fun save(request: Observable<DataResult<EmptyResponse>>, change: (NotificationSettingsState.Loaded) -> NotificationSettingsState) = intent {
        // Suspends this intent until the request's first result.
        if (request.awaitFirst().indicatesSuccess()) {
            // If the state is not Loaded when the save returns, it is left unchanged.
            reduce { (state as? NotificationSettingsState.Loaded)?.let(change) ?: state }
        } else {
            // On failure the state is not touched, so the switch keeps showing the old value.
            postSideEffect(NotificationSettingsSideEffect.RequestFailed)
        }
    }
}
