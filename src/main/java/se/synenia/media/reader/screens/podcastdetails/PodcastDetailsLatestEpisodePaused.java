/*
 * Reducer for pausing the newest episode, the first in the loaded list; every other field is kept.
 */
package se.synenia.media.reader.screens.podcastdetails;

import org.orbitmvi.orbit.syntax.IntentContext;

/** The newest episode, when it was playing, no longer is. */
final class PodcastDetailsLatestEpisodePaused {
    static Object apply(IntentContext<PodcastDetailsState> context) {
        PodcastDetailsState s = context.getState();
        // The empty check comes first, so get(0) is never reached on an empty list.
        if (s.getEpisodes().isEmpty() || !s.getEpisodes().get(0).getGuid().equals(s.getPlayingEpisodeGuid())) {
            return s;
        }
        return new PodcastDetailsState(s.getDetails(), s.getEpisodes(), s.getError(), s.getLoadingMore(), null, s.getScrolled());
    }
}
