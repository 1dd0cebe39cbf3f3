/*
 * Reducer that sets scrolled from the action's offset and copies all else: 0 gives false, 1 or
 * more gives true, and a negative offset gives false.
 */
package se.synenia.media.reader.screens.podcastdetails;

import org.orbitmvi.orbit.syntax.IntentContext;

/** The page is scrolled when its offset is past the top. */
final class PodcastDetailsScrollStateUpdated {
    static Object apply(PodcastDetailsAction.ScreenScrolled action, IntentContext<PodcastDetailsState> context) {
        PodcastDetailsState s = context.getState();
        return new PodcastDetailsState(s.getDetails(), s.getEpisodes(), s.getError(), s.getLoadingMore(), s.getPlayingEpisodeGuid(), action.getOffset() > 0);
    }
}
