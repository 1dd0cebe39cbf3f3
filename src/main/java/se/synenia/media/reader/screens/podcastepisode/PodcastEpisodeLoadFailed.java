/*
 * Reducer for a failed load: it clears loading and sets error, keeping the episode, player status,
 * queued and scrolled.
 */
package se.synenia.media.reader.screens.podcastepisode;

import org.orbitmvi.orbit.syntax.IntentContext;

/** The episode could not be loaded. */
final class PodcastEpisodeLoadFailed {
    static Object apply(IntentContext<PodcastEpisodeState> context) {
        PodcastEpisodeState s = context.getState();
        return new PodcastEpisodeState(s.getEpisode(), false, true, s.getAudioStatus(), s.getQueued(), s.getScrolled());
    }
}
