/*
 * ToIntFunction that gives the integer used for ordering. Kind 0 returns the paging page's sort
 * key. Any other kind returns a Title's sort order.
 */
package unnamed;

import java.util.function.ToIntFunction;

import se.synenia.media.reader.screens.archive.datasource.PagingDataSource;
import se.synenia.prenly.domain.model.Title;

public final class SortOrderFunction implements ToIntFunction {
    public final /* synthetic */ int kind;

    public SortOrderFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final int applyAsInt(Object item) {
        switch (this.kind) {
            case 0:
                return PagingDataSource.SearchResult.pageSortKey((PagingDataSource.Page) item);
            default:
                return ((Title) item).getSortOrder();
        }
    }
}
