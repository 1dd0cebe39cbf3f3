/*
 * Reducer that sets loadingMore and copies all else. While the flag is set, a second LoadMore
 * finds it and returns early.
 */
package se.synenia.media.reader.screens.podcastdetails;

import org.orbitmvi.orbit.syntax.IntentContext;

/** Load more, first step: more episodes are loading. */
final class PodcastDetailsLoadMoreStarted {
    static Object apply(IntentContext<PodcastDetailsState> context) {
        PodcastDetailsState s = context.getState();
        return new PodcastDetailsState(s.getDetails(), s.getEpisodes(), s.getError(), true, s.getPlayingEpisodeGuid(), s.getScrolled());
    }
}
