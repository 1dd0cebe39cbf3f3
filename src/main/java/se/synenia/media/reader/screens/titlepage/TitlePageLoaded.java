/*
 * Builds the loaded TitlePageState from the title, the stored favourite ids and the newest issue.
 */
package se.synenia.media.reader.screens.titlepage;

import org.orbitmvi.orbit.syntax.IntentContext;

import se.synenia.media.reader.screens.archive.models.ArchiveItemData;
import se.synenia.media.reader.titlemanager.TitleManager;
import se.synenia.prenly.domain.configuration.model.TitlePageConfiguration;
import se.synenia.prenly.domain.model.Title;

/** The page loaded: the title, whether it is among the favourites, and its newest issue. */
final class TitlePageLoaded {
    static Object execute(TitleManager.FavoriteTitles favoriteTitles, Title title, TitlePageViewModel viewModel,
                          TitlePageConfiguration configuration, ArchiveItemData archiveItem, IntentContext<TitlePageState> context) {
        // isFavorite is a lookup of the title's id. Favourites [3, 7] with title 7 give true, and
        // an empty list gives false. A null archiveItem leaves latestIssue null.
        return new TitlePageState(title, favoriteTitles.getFavoriteTitleIds().contains(title.getId()), archiveItem);
    }
}
