/*
 * Reducer for a fetched details page. Failure keeps details and episodes and sets error; success
 * stores the details, clears error and splices in the episodes.
 */
package se.synenia.media.reader.screens.podcastdetails;

import java.util.ArrayList;
import java.util.List;

import org.orbitmvi.orbit.syntax.IntentContext;

import se.synenia.media.reader.screens.podcastepisode.PodcastEpisodeItem;
import se.synenia.prenly.domain.model.net.DataResult;

/** A page of details loaded: its episodes replace those from its offset on. A failure sets the error. */
final class PodcastDetailsPageLoaded {
    static Object apply(DataResult<PodcastDetails> result, IntentContext<PodcastDetailsState> context) {
        PodcastDetailsState s = context.getState();
        if (!result.indicatesSuccess()) {
            return new PodcastDetailsState(s.getDetails(), s.getEpisodes(), true, s.getLoadingMore(), s.getPlayingEpisodeGuid(), s.getScrolled());
        }
        PodcastDetails details = result.getData();
        // Example: with 20 loaded, a page at offset 10 keeps episodes 0 to 9 and appends the page.
        // min caps the cut at the list's size, so an offset of 25 keeps all 20.
        List<PodcastEpisodeItem> episodes = new ArrayList<>(s.getEpisodes().subList(0, Math.min(details.getOffset(), s.getEpisodes().size())));
        episodes.addAll(details.getEpisodes());
        return new PodcastDetailsState(details, episodes, false, s.getLoadingMore(), s.getPlayingEpisodeGuid(), s.getScrolled());
    }
}
