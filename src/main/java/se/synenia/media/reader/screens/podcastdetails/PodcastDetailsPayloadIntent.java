/*
 * Pairs a stored argument with a kind number and, on invoke with an Orbit intent context, hands
 * both to the podcast-details handler that kind selects.
 */
package se.synenia.media.reader.screens.podcastdetails;

import org.orbitmvi.orbit.syntax.IntentContext;

import se.synenia.prenly.domain.model.net.DataResult;

import kotlin.jvm.functions.Function1;

public final class PodcastDetailsPayloadIntent implements Function1<Object, Object> {
    public final int kind;
    public final Object argument;

    public PodcastDetailsPayloadIntent(Object obj, int i) {
        this.kind = i;
        this.argument = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        // Each branch casts the argument to its handler's type, so a mismatched argument throws
        // ClassCastException; any kind other than 0 to 2 means scroll handling.
        switch (this.kind) {
            case 0:
                return PodcastDetailsPageLoaded.apply((DataResult) this.argument, (IntentContext) obj);
            case 1:
                return PodcastDetailsEpisodePaused.apply((PodcastDetailsAction.PauseEpisode) this.argument, (IntentContext) obj);
            case 2:
                return PodcastDetailsPlayerStateChanged.apply((PodcastDetailsViewModel) this.argument, (IntentContext) obj);
            default:
                return PodcastDetailsScrollStateUpdated.apply((PodcastDetailsAction.ScreenScrolled) this.argument, (IntentContext) obj);
        }
    }
}
