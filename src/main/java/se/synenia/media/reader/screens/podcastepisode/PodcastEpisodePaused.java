/*
 * Reducer that turns a Playing status into Paused and returns any other status, null included,
 * unchanged. The view model pauses the player just before it, so the page shows paused before the
 * player reports.
 */
package se.synenia.media.reader.screens.podcastepisode;

import org.orbitmvi.orbit.syntax.IntentContext;

import unnamed.PlaybackStatus;

/** The episode, when it was playing, is paused. */
final class PodcastEpisodePaused {
    static Object apply(IntentContext<PodcastEpisodeState> context) {
        PodcastEpisodeState s = context.getState();
        if (s.getAudioStatus() != PlaybackStatus.Playing) {
            return s;
        }
        return new PodcastEpisodeState(s.getEpisode(), s.getLoading(), s.getError(), PlaybackStatus.Paused, s.getQueued(), s.getScrolled());
    }
}
