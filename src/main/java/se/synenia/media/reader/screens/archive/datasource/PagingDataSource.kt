/*
 * Orders the archive's search result pages by their page number through pageSortKey.
 */
package se.synenia.media.reader.screens.archive.datasource

/** The archive's paged search results, as far as sorting their pages needs. */
class PagingDataSource {
    /**
     * A page carries only the number that sorting uses.
     */
    class Page(val pageNumber: Int)

    class SearchResult {
        companion object {
            /** Pages sort by their number. */
            @JvmStatic fun pageSortKey(page: Page): Int = page.pageNumber
        }
    }
}
