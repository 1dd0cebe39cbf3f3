/*
 * Queues the loaded episode in PlayerStateHolder, reading the container's current state directly
 * rather than inside an intent. When no episode is loaded, or its guid differs from the one given,
 * nothing is queued. It returns Unit.
 */
package se.synenia.media.reader.screens.podcastepisode;

import android.net.Uri;

import kotlin.Unit;
import se.synenia.media.reader.audio.PlayerStateHolder;
import unnamed.PlaybackEpisode;

/** Puts the loaded episode with that guid last in the player's queue. */
final class PodcastEpisodeAddToQueue {
    static Object apply(PodcastEpisodeViewModel viewModel, String guid) {
        PodcastEpisodeItem episode = ((PodcastEpisodeState) viewModel.getContainer().getStateFlow().getValue()).getEpisode();
        if (episode != null && episode.getGuid().equals(guid)) {
            PlayerStateHolder.INSTANCE.addEpisodeToQueue(new PlaybackEpisode(guid, episode.getTitle(), Uri.parse(episode.getAudioUrl())));
        }
        return Unit.INSTANCE;
    }
}
