/*
 * Checks the TitleApi resolved from Koin against the content server. The tests cover adding and
 * removing favourites, title order with and without a selected title, and moving favourites off
 * replaced titles. Three titles are seeded before each test and the server is reset after. Each
 * call blocks on the first emission of its observable.
 */
package se.synenia.media.reader.titlemanager.api

import contentapi.ContentApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import se.synenia.media.reader.TestContentApi
import se.synenia.media.reader.titlemanager.model.UserTitleSelection

@RunWith(RobolectricTestRunner::class)
class TitleApiImplTest {

    private val server = TestContentApi.server
    private val api get() = GlobalContext.get().get<TitleApi>()

    @Before
    fun titles() {
        // Sorting by the third argument, lowest first, gives 2, 1, 3, which is the order the
        // no-selection request expects.
        server.titles += ContentApiServer.Title(1, "One", 2)
        server.titles += ContentApiServer.Title(2, "Two", 1)
        server.titles += ContentApiServer.Title(3, "Three", 3)
    }

    @After
    fun reset() = TestContentApi.reset()

    @Test
    fun addAndRemoveFavourite() {
        assertTrue(api.addFavoriteRequest(1).blockingFirst().indicatesSuccess())
        assertEquals(setOf(1), server.favorites)
        // Title 99 is not on the server; the request is expected to report failure in its result
        // rather than throw.
        assertFalse(api.addFavoriteRequest(99).blockingFirst().indicatesSuccess())
        assertTrue(api.removeFavoriteRequest(1).blockingFirst().indicatesSuccess())
        assertEquals(emptySet<Int>(), server.favorites)
    }

    @Test
    fun titlesWithTheSelectedTitleFirst() {
        // The selected title moves to the front and the rest keep their usual order 2, 1.
        assertEquals(listOf(3, 2, 1), api.requestTitlesObservable(UserTitleSelection.SelectedTitle(3)).blockingFirst().data.map { it.id })
        assertEquals(listOf(2, 1, 3), api.requestTitlesObservable(UserTitleSelection.NoSelection).blockingFirst().data.map { it.id })
    }

    @Test
    fun transferListAndTransferOfReplacedFavourites() {
        server.favorites += listOf(1, 2)
        // Title 1 is replaced by 3, so the transfer list pairs previous 1 with current 3.
        // Favourite 2 is not replaced and is left out.
        server.replacedTitles[1] = 3
        val transferList = api.requestTitleTransferList().blockingFirst().data
        assertEquals(listOf(1), transferList.previousTitleIds)
        assertEquals(listOf(3), transferList.currentTitleIds)
        // After the transfer, favourite 1 becomes 3 and comes first, giving 3, 2, and the server's
        // favourite set matches.
        assertEquals(listOf(3, 2), api.transferFavoriteTitles().blockingFirst().data.favoriteTitleIds)
        assertEquals(setOf(2, 3), server.favorites)
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestContentApi.install()
    }
}
