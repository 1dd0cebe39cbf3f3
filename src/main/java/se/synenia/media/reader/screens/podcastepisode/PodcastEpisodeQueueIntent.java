/*
 * Binds a podcast episode view model to a kind; invoke hands the view model and the call's input
 * to the add-to-queue or player-state handler.
 */
package se.synenia.media.reader.screens.podcastepisode;

import org.orbitmvi.orbit.syntax.IntentContext;

import kotlin.jvm.functions.Function1;

public final class PodcastEpisodeQueueIntent implements Function1<Object, Object> {
    public final int kind;
    public final PodcastEpisodeViewModel viewModel;

    public PodcastEpisodeQueueIntent(PodcastEpisodeViewModel podcastEpisodeViewModel, int i) {
        this.kind = i;
        this.viewModel = podcastEpisodeViewModel;
    }

    @Override
    public final Object invoke(Object obj) {
        // Input type differs by kind: 0 takes a String, any other kind an Orbit intent context.
        switch (this.kind) {
            case 0:
                return PodcastEpisodeAddToQueue.apply(this.viewModel, (String) obj);
            default:
                return PodcastEpisodePlayerStateChanged.apply(this.viewModel, (IntentContext) obj);
        }
    }
}
