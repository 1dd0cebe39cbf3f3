/*
 * Tests the notification settings view model against the in-process content server. It loads the
 * notification flag, the topics and the user's subscriptions into a Loaded state, and sends each
 * toggle to the server. A change the server rejects leaves the state as it was and emits
 * RequestFailed. The view model comes from the Koin global context and is observed through its
 * container's state and side-effect flows. Push settings are seeded before each test and cleared
 * after.
 */
package se.synenia.media.reader.screens.settings.notifications

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import se.synenia.media.reader.TestContentApi
import se.synenia.media.reader.screens.settings.notifications.state.NotificationSettingsAction
import se.synenia.media.reader.screens.settings.notifications.state.NotificationSettingsSideEffect
import se.synenia.media.reader.screens.settings.notifications.state.NotificationSettingsState.Loaded
import se.synenia.prenly.domain.model.PushRegistrationSettings.Topic

@RunWith(RobolectricTestRunner::class)
class NotificationSettingsViewModelTest {

    private val server = TestContentApi.server

    @Before
    fun pushSettings() {
        // Seeds notifications on, two topics and a subscription to topic 1 only; the first Loaded
        // state must mirror exactly this.
        server.notificationsEnabled = true
        server.pushTopics += mapOf(1 to "News", 2 to "Sport")
        server.topicSubscriptions[1] = true
    }

    @After
    fun reset() = TestContentApi.reset()

    /**
     * Blocks until the state flow holds a Loaded state that passes check, failing after five
     * seconds. The default check returns the first Loaded state.
     */
    private fun NotificationSettingsViewModel.loaded(check: (Loaded) -> Boolean = { true }) = runBlocking {
        withTimeout(5000) { container.stateFlow.first { it is Loaded && check(it) } as Loaded }
    }

    @Test
    fun loadsTheSettingsAndSavesEachAction() {
        val viewModel = GlobalContext.get().get<NotificationSettingsViewModel>()
        assertEquals(Loaded(true, listOf(Topic(1, "News"), Topic(2, "Sport")), mapOf(1 to true)), viewModel.loaded())

        viewModel.process(NotificationSettingsAction.NotificationsToggled(false))
        // Waits for the toggle to show in state before reading the server, so the server is only
        // checked after the save has been made.
        viewModel.loaded { !it.notificationsEnabled }
        assertFalse(server.notificationsEnabled)

        viewModel.process(NotificationSettingsAction.TopicToggled(2, true))
        viewModel.process(NotificationSettingsAction.TopicToggled(1, false))
        // Both toggles are sent back to back. Waiting for the combined map means both have been
        // applied, and the server must then hold exactly that map.
        viewModel.loaded { it.userTopicSubscriptions == mapOf(1 to false, 2 to true) }
        assertEquals(mapOf(1 to false, 2 to true), server.topicSubscriptions)
    }

    @Test
    fun aChangeThatIsNotSavedKeepsTheStateAndIsReported() = runBlocking {
        val viewModel = GlobalContext.get().get<NotificationSettingsViewModel>()
        val before = viewModel.loaded()
        // Topic 9 was never seeded. The change is expected to produce a failure side effect and
        // leave the state equal to the one read before.
        viewModel.process(NotificationSettingsAction.TopicToggled(9, true))
        assertEquals(NotificationSettingsSideEffect.RequestFailed, withTimeout(5000) { viewModel.container.sideEffectFlow.first() })
        assertEquals(before, viewModel.container.stateFlow.value)
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestContentApi.install()
    }
}
