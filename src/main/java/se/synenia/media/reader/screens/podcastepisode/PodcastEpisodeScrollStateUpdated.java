/*
 * Reducer that sets scrolled from the action's offset and copies all else: 0 or less gives false,
 * anything above 0 gives true.
 */
package se.synenia.media.reader.screens.podcastepisode;

import org.orbitmvi.orbit.syntax.IntentContext;

/** The page is scrolled when its offset is past the top. */
final class PodcastEpisodeScrollStateUpdated {
    static Object apply(PodcastEpisodeAction.ScreenScrolled action, IntentContext<PodcastEpisodeState> context) {
        PodcastEpisodeState s = context.getState();
        return new PodcastEpisodeState(s.getEpisode(), s.getLoading(), s.getError(), s.getAudioStatus(), s.getQueued(), action.getOffset() > 0);
    }
}
