/*
 * Reducer for pausing one episode; every field but the playing guid is kept.
 */
package se.synenia.media.reader.screens.podcastdetails;

import org.orbitmvi.orbit.syntax.IntentContext;

/** The episode, when it was playing, no longer is. */
final class PodcastDetailsEpisodePaused {
    static Object apply(PodcastDetailsAction.PauseEpisode action, IntentContext<PodcastDetailsState> context) {
        PodcastDetailsState s = context.getState();
        // equals is called on the action's guid, so a null playing guid counts as no match and the
        // state is returned as is.
        if (!action.getGuid().equals(s.getPlayingEpisodeGuid())) {
            return s;
        }
        return new PodcastDetailsState(s.getDetails(), s.getEpisodes(), s.getError(), s.getLoadingMore(), null, s.getScrolled());
    }
}
