/*
 * Holds one episode's page state in an Orbit container. The start block runs a step, awaits the
 * episode from the repository, then stores it or marks failure, and after that follows the player.
 * Pause and scroll run as intents through step, which casts a numbered intent object to Orbit's
 * reduce lambda. Queue instead calls its function object directly.
 */
package se.synenia.media.reader.screens.podcastepisode

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.rx3.asFlow
import kotlinx.coroutines.rx3.awaitFirst
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.container
import org.orbitmvi.orbit.syntax.IntentContext
import org.orbitmvi.orbit.syntax.Syntax
import se.synenia.media.reader.audio.PlayerStateHolder
import se.synenia.prenly.domain.model.Repository
import unnamed.PlaybackStatus
import unnamed.PlayerState

/**
 * One podcast episode's page: the episode from the content API, its state in the player, pause and
 * queue. Each state change is one of the steps PodcastEpisodeNoArgIntent, PodcastEpisodePayloadIntent
 * and PodcastEpisodeQueueIntent run.
 */
class PodcastEpisodeViewModel(val guid: String, private val repository: Repository) :
    ViewModel(), ContainerHost<PodcastEpisodeState, Nothing> {

    /** The player's last state, which the audio-state step reads. */
    var playerState: PlayerState? = null
        private set

    override val container = viewModelScope.container<PodcastEpisodeState, Nothing>(PodcastEpisodeState()) {
        step(PodcastEpisodeNoArgIntent(0))
        val result = repository.getPodcastEpisode(guid).awaitFirst()
        // result.data is read only on success.
        step(if (result.indicatesSuccess()) PodcastEpisodePayloadIntent(result.data, 0) else PodcastEpisodeNoArgIntent(1))
        // Player status and queued stay at their defaults until the episode request returns, since
        // collection starts after it.
        PlayerStateHolder.playerState.asFlow().collect {
            // Stored first, because the step reads it back through getPlayerState.
            playerState = it
            step(PodcastEpisodeQueueIntent(this@PodcastEpisodeViewModel, 1))
        }
    }

    fun onAction(action: PodcastEpisodeAction) {
        when (action) {
            PodcastEpisodeAction.Pause -> intent {
                // audioStatus is set only while the player's current item is this episode, so this
                // pauses the player only when its last known item was this episode.
                if (state.audioStatus == PlaybackStatus.Playing) PlayerStateHolder.pause()
                step(PodcastEpisodeNoArgIntent(2))
            }
            // Not wrapped in intent, so it runs at once on the calling thread with this view model
            // and the guid.
            PodcastEpisodeAction.Queue -> PodcastEpisodeQueueIntent(this, 0).invoke(guid)
            is PodcastEpisodeAction.ScreenScrolled -> intent { step(PodcastEpisodePayloadIntent(action, 1)) }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun Syntax<PodcastEpisodeState, Nothing>.step(reducer: (Any?) -> Any?) =
        reduce(reducer as IntentContext<PodcastEpisodeState>.() -> PodcastEpisodeState)
}

/**
 * The episode (null until loaded), whether it is loading or failed to, its player status (null
 * when the player is on another item), whether it is queued and whether the page is scrolled.
 */
data class PodcastEpisodeState(
    val episode: PodcastEpisodeItem? = null,
    val loading: Boolean = true,
    val error: Boolean = false,
    val audioStatus: PlaybackStatus? = null,
    val queued: Boolean = false,
    val scrolled: Boolean = false,
)

sealed class PodcastEpisodeAction {
    object Pause : PodcastEpisodeAction()

    /** Puts the episode last in the player's queue. */
    object Queue : PodcastEpisodeAction()

    data class ScreenScrolled(val offset: Int) : PodcastEpisodeAction()
}
