/*
 * Reducer that stores the fetched episode and clears loading and error; player status, queued and
 * scrolled are copied.
 */
package se.synenia.media.reader.screens.podcastepisode;

import org.orbitmvi.orbit.syntax.IntentContext;

/** The episode is loaded. */
final class PodcastEpisodeLoaded {
    static Object apply(PodcastEpisodeItem episode, IntentContext<PodcastEpisodeState> context) {
        PodcastEpisodeState s = context.getState();
        return new PodcastEpisodeState(episode, false, false, s.getAudioStatus(), s.getQueued(), s.getScrolled());
    }
}
