/*
 * Reducer run after the fetch of a load more. It clears loadingMore whether the page loaded or
 * failed, so LoadMore is accepted again.
 */
package se.synenia.media.reader.screens.podcastdetails;

import org.orbitmvi.orbit.syntax.IntentContext;

/** Load more, last step: the episodes are in (or failed), none loading. */
final class PodcastDetailsLoadMoreFinished {
    static Object apply(IntentContext<PodcastDetailsState> context) {
        PodcastDetailsState s = context.getState();
        return new PodcastDetailsState(s.getDetails(), s.getEpisodes(), s.getError(), false, s.getPlayingEpisodeGuid(), s.getScrolled());
    }
}
