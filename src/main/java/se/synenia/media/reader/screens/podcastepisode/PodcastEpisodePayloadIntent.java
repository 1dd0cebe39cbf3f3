/*
 * Holds an argument and a kind and, when invoked with an Orbit intent context, sends both to the
 * episode-loaded or scroll handler.
 */
package se.synenia.media.reader.screens.podcastepisode;

import org.orbitmvi.orbit.syntax.IntentContext;

import kotlin.jvm.functions.Function1;

public final class PodcastEpisodePayloadIntent implements Function1<Object, Object> {
    public final int kind;
    public final Object argument;

    public PodcastEpisodePayloadIntent(Object obj, int i) {
        this.kind = i;
        this.argument = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        // Only kind 0 loads; every other kind expects a scroll action as argument and otherwise
        // throws ClassCastException.
        switch (this.kind) {
            case 0:
                return PodcastEpisodeLoaded.apply((PodcastEpisodeItem) this.argument, (IntentContext) obj);
            default:
                return PodcastEpisodeScrollStateUpdated.apply((PodcastEpisodeAction.ScreenScrolled) this.argument, (IntentContext) obj);
        }
    }
}
