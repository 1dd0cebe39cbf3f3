/*
 * Reducer that sets the playing guid from the view model's last player state, copying every other
 * field.
 */
package se.synenia.media.reader.screens.podcastdetails;

import org.orbitmvi.orbit.syntax.IntentContext;

import unnamed.PlaybackEpisode;
import unnamed.PlaybackStatus;
import unnamed.PlayerState;

/** The player's last state: the episode it plays, if any. */
final class PodcastDetailsPlayerStateChanged {
    static Object apply(PodcastDetailsViewModel viewModel, IntentContext<PodcastDetailsState> context) {
        PodcastDetailsState s = context.getState();
        PlayerState player = viewModel.getPlayerState();
        // The guid is kept only when the player is Playing a PlaybackEpisode. No player state,
        // another status or another kind of item all give null.
        String playing = player != null && player.getPlaybackInfo().getStatus() == PlaybackStatus.Playing
                && player.getCurrentItem() instanceof PlaybackEpisode ? ((PlaybackEpisode) player.getCurrentItem()).getGuid() : null;
        return new PodcastDetailsState(s.getDetails(), s.getEpisodes(), s.getError(), s.getLoadingMore(), playing, s.getScrolled());
    }
}
