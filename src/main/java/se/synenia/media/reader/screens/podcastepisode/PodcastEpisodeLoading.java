/*
 * Reducer that sets loading and clears error, keeping any episode already loaded and every other
 * field.
 */
package se.synenia.media.reader.screens.podcastepisode;

import org.orbitmvi.orbit.syntax.IntentContext;

/** Loading the episode. */
final class PodcastEpisodeLoading {
    static Object apply(IntentContext<PodcastEpisodeState> context) {
        PodcastEpisodeState s = context.getState();
        return new PodcastEpisodeState(s.getEpisode(), true, false, s.getAudioStatus(), s.getQueued(), s.getScrolled());
    }
}
