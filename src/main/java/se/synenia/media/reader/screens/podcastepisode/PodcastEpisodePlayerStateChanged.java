/*
 * Reducer that sets audioStatus and queued from the view model's last player state, copying the
 * other fields.
 */
package se.synenia.media.reader.screens.podcastepisode;

import org.orbitmvi.orbit.syntax.IntentContext;

import unnamed.AudioItem;
import unnamed.PlaybackEpisode;
import unnamed.PlayerState;
import unnamed.QueueEntry;

/** The player's last state: the episode's status when it is the current item, and whether it is queued. */
final class PodcastEpisodePlayerStateChanged {
    static Object apply(PodcastEpisodeViewModel viewModel, IntentContext<PodcastEpisodeState> context) {
        PodcastEpisodeState s = context.getState();
        PlayerState player = viewModel.getPlayerState();
        // No player state yet leaves the state as it is.
        if (player == null) {
            return s;
        }
        boolean queued = false;
        // The loop scans the whole queue; with |=, one match anywhere sets queued.
        for (QueueEntry entry : player.getQueue()) {
            queued |= isEpisode(entry.getAudioItem(), viewModel.getGuid());
        }
        return new PodcastEpisodeState(s.getEpisode(), s.getLoading(), s.getError(),
                isEpisode(player.getCurrentItem(), viewModel.getGuid()) ? player.getPlaybackInfo().getStatus() : null, queued, s.getScrolled());
    }

    /**
     * instanceof is false for null, so a missing item is never this episode.
     */
    private static boolean isEpisode(AudioItem item, String guid) {
        return item instanceof PlaybackEpisode && ((PlaybackEpisode) item).getGuid().equals(guid);
    }
}
