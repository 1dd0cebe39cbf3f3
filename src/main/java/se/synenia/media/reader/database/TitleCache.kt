/*
 * Keeps the titles by id in memory; update refills the map from the repository, which Koin
 * supplies, and getTitle reads it.
 */
package se.synenia.media.reader.database

import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import se.synenia.media.reader.thread.EventBus
import se.synenia.prenly.domain.model.Repository
import se.synenia.prenly.domain.model.Title
import se.synenia.prenly.domain.model.net.jsonrpc.TitlesRequestParams

/**
 * The titles from the content API, kept in memory.
 */
object TitleCache : KoinComponent {

    @Volatile
    private var titles: Map<Int, Title> = emptyMap()

    fun getTitle(id: Int): Title? = titles[id]

    /**
     * Fetches the titles, unless some are cached and force is false. The callback gets whether the
     * titles are fresh and the cached titles. Fetched titles are posted as a TitleListUpdatedEvent.
     */
    fun update(force: Boolean, callback: (Boolean, List<Title>) -> Unit) {
        // Example: with titles cached and force false, the callback gets true and the cached list
        // without a request.
        if (!force && titles.isNotEmpty()) {
            callback(true, titles.values.toList())
            return
        }
        get<Repository>().requestTitles(TitlesRequestParams.Builder().build()).subscribe { result ->
            if (result.indicatesSuccess()) {
                // A duplicate id keeps the last title with it.
                titles = result.data.associateBy { it.id }
                EventBus.getDefault().post(TitleListUpdatedEvent())
            }
            // On failure the callback gets false with the previous titles, empty if none were
            // fetched yet.
            callback(result.indicatesSuccess(), titles.values.toList())
        }
    }
}
