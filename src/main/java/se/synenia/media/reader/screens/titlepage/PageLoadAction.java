/*
 * Captures the view model, title, favorites, archive item and title-page configuration once, at
 * construction. It is then used as a one-argument function: invoking it with the IntentContext
 * forwards everything to TitlePageLoaded.execute and returns that call's result unchanged.
 */
package se.synenia.media.reader.screens.titlepage;

import org.orbitmvi.orbit.syntax.IntentContext;

import se.synenia.media.reader.screens.archive.models.ArchiveItemData;
import se.synenia.media.reader.titlemanager.TitleManager;
import se.synenia.prenly.domain.configuration.model.TitlePageConfiguration;
import se.synenia.prenly.domain.model.Title;

import kotlin.jvm.functions.Function1;

/**
 * Carries the inputs for one page load and hands them, with the IntentContext the block is invoked
 * with, to TitlePageLoaded.
 */
public final class PageLoadAction implements Function1<Object, Object> {

    public final TitlePageViewModel viewModel;
    public final TitleManager.FavoriteTitles favoriteTitles;
    public final Title title;
    public final TitlePageConfiguration configuration;
    public final ArchiveItemData archiveItem;

    /**
     * The constructor takes its arguments in a different order from TitlePageLoaded.execute, so
     * callers must follow this parameter list rather than the execute signature.
     */
    public PageLoadAction(
        TitlePageViewModel viewModel,
        Title title,
        TitleManager.FavoriteTitles favoriteTitles,
        ArchiveItemData archiveItem,
        TitlePageConfiguration configuration
    ) {
        this.favoriteTitles = favoriteTitles;
        this.title = title;
        this.viewModel = viewModel;
        this.configuration = configuration;
        this.archiveItem = archiveItem;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument must be an IntentContext; any other object throws ClassCastException here.
        IntentContext intentContext = (IntentContext) obj;
        return TitlePageLoaded.execute(favoriteTitles, title, viewModel, configuration, archiveItem, intentContext);
    }
}
