/*
 * Holds a podcast page's state in an Orbit container. Its start block fetches the first page and
 * then follows the player; actions from onAction run as intents. Every change goes through step,
 * which casts a numbered PodcastDetailsNoArgIntent or PodcastDetailsPayloadIntent to Orbit's
 * reduce lambda. A step's kind number and arguments must therefore match the reducer it is meant
 * to reach.
 */
package se.synenia.media.reader.screens.podcastdetails

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.rx3.asFlow
import kotlinx.coroutines.rx3.awaitFirst
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.container
import org.orbitmvi.orbit.syntax.IntentContext
import org.orbitmvi.orbit.syntax.Syntax
import se.synenia.media.reader.audio.PlayerStateHolder
import se.synenia.media.reader.screens.podcastepisode.PodcastEpisodeItem
import se.synenia.prenly.domain.model.Repository
import unnamed.PlayerState

/**
 * A podcast's page: its details and episodes from the content API, a page at a time, and which of
 * them plays. Each state change is one of the steps PodcastDetailsNoArgIntent and
 * PodcastDetailsPayloadIntent run.
 */
class PodcastDetailsViewModel(private val slug: String, private val repository: Repository) :
    ViewModel(), ContainerHost<PodcastDetailsState, Nothing> {

    /** The player's last state, which the audio-state step reads. */
    var playerState: PlayerState? = null
        private set

    override val container = viewModelScope.container<PodcastDetailsState, Nothing>(PodcastDetailsState()) {
        // fetch suspends until the first page returns, so the player is followed only after that.
        // Anything placed after the collect below would wait for the flow to complete.
        fetch(0)
        PlayerStateHolder.playerState.asFlow().collect {
            // Stored before the step, because the step reads it back through getPlayerState.
            playerState = it
            step(PodcastDetailsPayloadIntent(this@PodcastDetailsViewModel, 2))
        }
    }

    fun onAction(action: PodcastDetailsAction) {
        when (action) {
            PodcastDetailsAction.LoadMore -> intent {
                // Skips while a page is loading or all are in. Before details arrive canLoadMore
                // is false, so nothing is fetched.
                if (state.loadingMore || !state.canLoadMore) return@intent
                step(PodcastDetailsNoArgIntent(0))
                // The offset is the count loaded so far: with 10 loaded, this asks for the page
                // from offset 10.
                fetch(state.episodes.size)
                step(PodcastDetailsNoArgIntent(1))
            }
            PodcastDetailsAction.PauseLatestEpisode -> pause(PodcastDetailsNoArgIntent(2)) { it.episodes.firstOrNull()?.guid }
            is PodcastDetailsAction.PauseEpisode -> pause(PodcastDetailsPayloadIntent(action, 1)) { action.guid }
            is PodcastDetailsAction.ScreenScrolled -> intent { step(PodcastDetailsPayloadIntent(action, 3)) }
        }
    }

    /** Pauses the player when it plays the episode, then runs the step. */
    private fun pause(reducer: (Any?) -> Any?, episode: (PodcastDetailsState) -> String?) = intent {
        // Pauses only when the given guid equals the playing one. The null check keeps a null
        // guid, as from an empty list, from matching when nothing plays.
        if (state.playingEpisodeGuid != null && state.playingEpisodeGuid == episode(state)) PlayerStateHolder.pause()
        // The step runs whether or not the player was paused.
        step(reducer)
    }

    private suspend fun Syntax<PodcastDetailsState, Nothing>.fetch(offset: Int) =
        step(PodcastDetailsPayloadIntent(repository.getPodcastDetails(slug, offset, PAGE_SIZE).awaitFirst(), 0))

    @Suppress("UNCHECKED_CAST")
    private suspend fun Syntax<PodcastDetailsState, Nothing>.step(reducer: (Any?) -> Any?) =
        reduce(reducer as IntentContext<PodcastDetailsState>.() -> PodcastDetailsState)

    companion object {
        const val PAGE_SIZE = 10
    }
}

/**
 * The podcast (null until loaded), its episodes loaded so far, whether loading failed or more are
 * loading, the episode playing (null when none of the player's) and whether the page is scrolled.
 */
data class PodcastDetailsState(
    val details: PodcastDetails? = null,
    val episodes: List<PodcastEpisodeItem> = emptyList(),
    val error: Boolean = false,
    val loadingMore: Boolean = false,
    val playingEpisodeGuid: String? = null,
    val scrolled: Boolean = false,
) {
    /**
     * With episodeCount 25: 20 loaded gives true and 25 gives false. Before details load it is
     * false.
     */
    val canLoadMore get() = details != null && episodes.size < details.episodeCount
}

sealed class PodcastDetailsAction {
    object LoadMore : PodcastDetailsAction()

    /** Pauses the newest episode. */
    object PauseLatestEpisode : PodcastDetailsAction()

    data class PauseEpisode(val guid: String) : PodcastDetailsAction()

    data class ScreenScrolled(val offset: Int) : PodcastDetailsAction()
}
