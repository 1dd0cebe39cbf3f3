/*
 * Routes an Orbit intent context to one of three podcast-episode handlers chosen by kind, so one
 * function class covers the loading, failure and pause intents.
 */
package se.synenia.media.reader.screens.podcastepisode;

import org.orbitmvi.orbit.syntax.IntentContext;

import kotlin.jvm.functions.Function1;

public final class PodcastEpisodeNoArgIntent implements Function1<Object, Object> {
    public final int kind;

    public PodcastEpisodeNoArgIntent(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke(Object obj) {
        // Every kind except 0 and 1 falls to the pause handler.
        switch (this.kind) {
            case 0:
                return PodcastEpisodeLoading.apply((IntentContext) obj);
            case 1:
                return PodcastEpisodeLoadFailed.apply((IntentContext) obj);
            default:
                return PodcastEpisodePaused.apply((IntentContext) obj);
        }
    }
}
