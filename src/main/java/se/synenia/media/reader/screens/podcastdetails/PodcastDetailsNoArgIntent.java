/*
 * Routes an Orbit intent context to one of three podcast-details handlers picked by kind, letting
 * one function class serve several payload-free intents.
 */
package se.synenia.media.reader.screens.podcastdetails;

import org.orbitmvi.orbit.syntax.IntentContext;

import kotlin.jvm.functions.Function1;

public final class PodcastDetailsNoArgIntent implements Function1<Object, Object> {
    public final int kind;

    public PodcastDetailsNoArgIntent(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke(Object obj) {
        // Any kind other than 0 or 1, negative included, falls to the paused handler.
        switch (this.kind) {
            case 0:
                return PodcastDetailsLoadMoreStarted.apply((IntentContext) obj);
            case 1:
                return PodcastDetailsLoadMoreFinished.apply((IntentContext) obj);
            default:
                return PodcastDetailsLatestEpisodePaused.apply((IntentContext) obj);
        }
    }
}
