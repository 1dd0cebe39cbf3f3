/*
 * Covers the start page through four areas: ComponentsManagerViewModel's cache of component
 * presenters, the connection error composables, the articles presenter with its audio controls,
 * and the carousel presenter's titles, issues, downloads and events. Everything runs against the
 * in-process content server. A shared Main-dispatcher scope collects the presenters' state flows
 * and is cancelled after each test. Titles Morning, Weekend and Extra are put on the server before
 * the class runs and added back after every reset, so each test sees them. Tests wait with
 * idleUntil for the exact state they expect.
 */
package se.synenia.media.reader.widget.startpage

import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Row
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.*
import androidx.core.view.children
import androidx.lifecycle.ViewModelStore
import contentapi.ContentApiServer.*
import kotlinx.coroutines.*
import org.joda.time.LocalDate
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import se.synenia.media.audio.service.AudioService
import se.synenia.media.reader.TestContentApi
import se.synenia.media.reader.database.*
import se.synenia.media.reader.event.IssueListsUpdatedEvent
import se.synenia.media.reader.idleUntil
import se.synenia.media.reader.screens.startpage.ComponentsManagerViewModel
import se.synenia.media.reader.screens.startpage.ComposableSingletons.ConnectionErrorKt
import se.synenia.media.reader.thread.EventBus
import se.synenia.media.reader.titlemanager.TitleManagerImpl
import se.synenia.media.reader.titlemanager.model.UserTitleSelection
import se.synenia.media.reader.widget.startpage.ArticlesStartPageComponentUiState.Success
import se.synenia.media.reader.widget.startpage.CarouselComponentModel.Data.CarouselItem.DownloadStatus.*
import se.synenia.media.reader.widget.startpage.PublicationComponentPresenter.PublicationComponentParams.*
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.startpage.*
import se.synenia.prenly.domain.model.startpage.CarouselStartPageComponentParams as Params

@RunWith(RobolectricTestRunner::class)
class StartPageTest {

    private val server = TestContentApi.server
    private val app = shadowOf(RuntimeEnvironment.getApplication())
    /**
     * SupervisorJob keeps one failed collector from cancelling the others; Main.immediate starts
     * collecting at once when already on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * An ISO date string the given number of days before today, so the issue windows move with the
     * clock.
     */
    private fun day(days: Int) = LocalDate.now().minusDays(days).toString()

    @After
    fun reset() {
        // Cancels this test's collectors before the server is reset, so no presenter reacts to the
        // reset.
        scope.cancel()
        TestContentApi.reset()
        server.articleAudio.clear()
        // reset empties the server, and the titles are put back for the next test.
        server.titles += titles
    }

    @Test
    fun presentersCachedPerComponentRemovedWithTheConfigAndCleared() {
        val viewModel = GlobalContext.get().get<ComponentsManagerViewModel>()
        // Putting the view model in a ViewModelStore lets store.clear() below clear it.
        val store = ViewModelStore().apply { put("start", viewModel) }
        // The app loaded the titles as it started, so a carousel made now names them.
        val carousel = viewModel.getOrCreateComponentPresenter(StartPagePartCarousel(Params(titles = listOf(1, 2))), "c")
        // A new carousel presenter registers itself on the EventBus.
        assertTrue(carousel is CarouselComponentPresenter && EventBus.getDefault().isRegistered(carousel))
        // Collects the state just as the carousel helper does, so items can wait on it.
        scope.launch { (carousel as CarouselComponentPresenter).uiStateFlow.collect {} }
        assertEquals("Morning, Weekend", (carousel as CarouselComponentPresenter).run { items(0); data!!.componentDescription })
        // The cache is keyed by id alone: asking for "c" with a different part returns the
        // existing carousel.
        assertSame(carousel, viewModel.getOrCreateComponentPresenter(StartPagePartHistorical(null), "c"))
        assertTrue(viewModel.getOrCreateComponentPresenter(StartPagePartArticles(5, ArticlesParams()), "a") is ArticlesComponentPresenter)
        val parts = listOf(StartPagePartLatestIssueHeader(LatestIssueParams()), StartPagePartSingleIssue(SingleIssueParams()), StartPagePartTitleGroup(TitleGroupParams()),
            StartPagePartPodcast(PodcastStartPageComponentParams()), StartPagePartText("t"), StartPagePartBanner(emptyList()))
        // Both issue-part kinds map to PublicationComponentPresenter; every other part gets the
        // presenter named after it.
        assertEquals(listOf("Publication", "Publication", "TitleGroup", "Podcast", "Text", "Banner").map { it + "ComponentPresenter" },
            parts.mapIndexed { i, part -> viewModel.getOrCreateComponentPresenter(part, "p$i")!!.javaClass.simpleName })

        // Only "a" is kept. Every other cached presenter, the carousel among them, is dropped and
        // unregistered from the EventBus.
        viewModel.removeUnnecessaryComponentPresenters(setOf("a"))
        assertFalse(EventBus.getDefault().isRegistered(carousel))
        // After removal the same id builds a new presenter.
        val next = viewModel.getOrCreateComponentPresenter(StartPagePartCarousel(null), "c")
        assertNotSame(carousel, next)
        // Clearing the store clears the view model, which unregisters the presenters it still
        // holds.
        store.clear()
        assertFalse(EventBus.getDefault().isRegistered(next))
    }

    @Test
    fun connectionErrorAndUpperCaseMyContentLabel() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            // The two composables are drawn directly; the second is called inside a Row because it
            // takes the RowScope as its argument.
            ConnectionErrorKt.getLambda_1785731630()()
            Row { ConnectionErrorKt.getLambda_1097505512()(this) }
        }
        idleUntil { true }
        // Finds the first view in the decor tree that implements ViewRootForTest, the Compose host
        // whose semantics are read.
        fun View.root(): ViewRootForTest? = this as? ViewRootForTest ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.root() }
        // Collects Text semantics depth-first from the unmerged tree, so every text node
        // contributes its own strings.
        fun SemanticsNode.texts(): List<String> = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + children.flatMap { it.texts() }
        // The my-content label is expected in upper case.
        assertEquals(listOf("No internet connection", "Check your connection and try again.", "MY CONTENT"),
            activity.window.decorView.root()!!.semanticsOwner.unmergedRootSemanticsNode.texts())
    }

    private fun articles(componentId: Int = 5): ArticlesComponentPresenter {
        // Two issues; component 5 lists their articles as 11, 21, 12, crossing between them.
        server.issues += Issue(1, "i1", "I1", "2024-05-01", articles = listOf(Article(11, "Eleven"), Article(12, "Twelve")))
        server.issues += Issue(2, "i2", "I2", "2024-05-02", articles = listOf(Article(21, "Twenty-one")))
        // Only component 5 has an article list, so a presenter for any other id, like articles(6)
        // below, ends in Error.
        server.startPageArticles[5] = listOf(11, 21, 12)
        listOf("11", "12", "21").forEach { server.articleAudio[it] = ArticleAudio("/audio/$it.mp3", 1000) }
        // The audio service is created before the presenter, because the play and queue tests
        // below rely on it.
        Robolectric.buildService(AudioService::class.java).create()
        return ArticlesComponentPresenter(ArticlesParams(showAudioPlayAll = true), componentId)
            .also { idleUntil { it.uiStateFlow.value != ArticlesStartPageComponentUiState.Loading } }
    }

    /**
     * Renders each article as "id audioStatus queueStatus", in the Success map's order, which the
     * assertions expect to follow the component's list.
     */
    private fun ArticlesComponentPresenter.statuses() =
        (uiStateFlow.value as Success).articleItemData.values.map { "${it.articleId} ${it.audioStatus} ${it.audioQueueStatus}" }

    @Test
    fun articlesFromTheContentApiOrErrorAndOpened() {
        val presenter = articles()
        val item = (presenter.uiStateFlow.value as Success).articleItemData.getValue(21)
        // Article 21 carries its issue 2, its server headline and the 1000 duration.
        assertEquals(listOf(IssueIdentifier(2, "i2"), "Twenty-one", 1000L), listOf(item.issueIdentifier, item.headline, item.audioDuration))
        assertEquals(listOf("11 Available Available", "21 Available Available", "12 Available Available"), presenter.statuses())
        assertEquals(ArticlesStartPageComponentUiState.Error, articles(6).uiStateFlow.value)

        presenter.openArticleClicked(IssueIdentifier(1, "i1"), 12)
        // The activity starts asynchronously, so the test waits for it before taking the intent.
        idleUntil { app.peekNextStartedActivity() != null }
        val intent = app.nextStartedActivity
        assertEquals(listOf("i1", 12), listOf(intent.getStringExtra("issue_id"), intent.getIntExtra("article_id", 0)))
    }

    @Test
    fun playPauseResumeQueueAndUnqueue() {
        val presenter = articles()
        fun click(expected: String, action: (Long) -> Unit) {
            // The article id is the first word of the expected status, for example 11 from "11
            // Playing Available".
            action(expected.substringBefore(' ').toLong())
            idleUntil { expected in presenter.statuses() }
        }
        click("11 Playing Available", presenter::playArticleClicked)
        // Playing the article that is already playing pauses it back to Available; the next play
        // starts it again.
        click("11 Available Available", presenter::playArticleClicked)
        click("11 Playing Available", presenter::playArticleClicked)
        // Queueing 21 twice puts it in the queue and takes it out again.
        click("21 Available Queued", presenter::queueArticleClicked)
        click("21 Available Available", presenter::queueArticleClicked)
    }

    @Test
    fun playAllFetchesEachIssueOnceThenPlaysTheFirstAndQueuesTheRest() {
        val presenter = articles()
        // Clears the call log so that only the calls made by play-all are counted.
        server.calls.clear()
        presenter.queueAllArticles()
        // InProgress is already set when queueAllArticles returns, before the playback states
        // change.
        assertEquals(Success.PlayAllStatus.InProgress, (presenter.uiStateFlow.value as Success).playAllStatus)
        val expected = listOf("11 Playing Available", "21 Available Queued", "12 Available Queued")
        idleUntil { presenter.statuses() == expected }
        // The three articles live in two issues, and each issue is fetched once: two getIssue
        // calls.
        assertEquals(2, server.calls.count { it == "getIssue" })
    }

    private fun carousel(params: Params?) =
        CarouselComponentPresenter(params, GlobalContext.get().get(), scope).also { scope.launch { it.uiStateFlow.collect {} } }

    /**
     * Null while the state is loading or holds anything other than Data.
     */
    private val CarouselComponentPresenter.data get() = uiStateFlow.value as? CarouselComponentModel.Data

    /** The items, once there are count and the titles are loaded. */
    private fun CarouselComponentPresenter.items(count: Int): List<CarouselComponentModel.Data.CarouselItem> {
        // A count of 0 waits only for the title names, which is how the header checks use it.
        idleUntil { data?.run { carouselItems.size == count && componentDescription.isNotEmpty() } == true }
        return data!!.carouselItems
    }

    @Test
    fun titlesFromFavouritesThenTheUsersTitleThenTheList() {
        val titles = TitleManagerImpl.getInstance()
        // Favourites are set as 2 then 1, and the header keeps that order: Weekend, Morning.
        titles.setFavoriteTitleIds(listOf(2, 1))
        titles.setUserTitle(UserTitleSelection.SelectedTitle(3))
        fun header(params: Params) = carousel(params).run { items(0); data!!.componentDescription }
        // With favourites on, the header names only the favourites, not the user's title 3 nor the
        // listed 3.
        assertEquals("Weekend, Morning", header(Params(useFavoriteTitles = true, useUserPreferredTitle = true, titles = listOf(3))))
        // Without favourites, the user's title 3, Extra, replaces the listed title 1.
        assertEquals("Extra", header(Params(useUserPreferredTitle = true, titles = listOf(1))))
        titles.setUserTitle(UserTitleSelection.NoSelection)
        // With no user title, the params' own list is used: title 1, Morning.
        assertEquals("Morning", header(Params(useUserPreferredTitle = true, titles = listOf(1))))
    }

    @Test
    fun issuesByCountDayWindowOrHistoricYears() {
        // Issues d0 to d4 fall on today and each of the four days before.
        listOf(0, 1, 2, 3, 4).forEach { server.issues += Issue(1, "d$it", "D$it", day(it)) }
        // y1 falls one year and three days back; y2 exactly two years back.
        server.issues += Issue(1, "y1", "Y1", LocalDate.now().minusYears(1).minusDays(3).toString())
        server.issues += Issue(1, "y2", "Y2", LocalDate.now().minusYears(2).toString())
        fun uids(params: Params, count: Int) = carousel(params).items(count).map { it.publicationUid }
        // startIndex 1 skips the newest issue d0, and issueLimit 2 keeps d1 and d2.
        assertEquals(listOf("d1", "d2"), uids(Params(titles = listOf(1), startIndex = 1, issueLimit = 2), 2))
        // startDay 1 with numberOfDays 3 covers one to three days ago: d1, d2, d3.
        assertEquals(listOf("d1", "d2", "d3"), uids(Params(titles = listOf(1), numberOfDays = 3, startDay = 1), 3))
        // The two filters select y1 and y2, from one and two years back, and none of the recent
        // issues.
        assertEquals(listOf("y1", "y2"), uids(Params(titles = listOf(1), issueFilters = listOf(IssueFilter(1), IssueFilter(2))), 2))
    }

    @Test
    fun partsInsertsDownloadAndConfirmedDelete() {
        // Issue m has parts 1 and 2 and inserts x and w; x belongs to title 3 and w to title 1.
        server.issues += listOf(Issue(1, "m", "M", day(0), parts = listOf(1, 2), inserts = listOf("x", "w")), Issue(3, "x", "X", day(0)), Issue(1, "w", "W", day(0)))
        val presenter = carousel(Params(titles = listOf(1, 3), showIssueDownloadButton = true, partsTitleIds = listOf(1), insertsTitleIds = listOf(1)))
        val items = presenter.items(4)
        // Parts and inserts are enabled for title 1, so m appears once per part, followed by its
        // inserts, which have no part id.
        assertEquals(listOf("m" to 1, "m" to 2, "x" to null, "w" to null), items.map { it.publicationUid to it.partId })
        // Only the insert x, from title 3, has download disabled.
        assertEquals(listOf(DownloadAvailable, DownloadAvailable, DownloadDisabled, DownloadAvailable), items.map { it.downloadStatus })

        // Downloading the first part also marks the second part Downloaded, since both belong to
        // issue m.
        presenter.downloadItemClicked(items[0])
        idleUntil { presenter.data!!.carouselItems[1].downloadStatus == Downloaded }
        // Clicking a downloaded item does not delete it; it sets currentlyRemovingItem and waits
        // for confirmation.
        presenter.downloadItemClicked(presenter.data!!.carouselItems[1].also { assertEquals(Downloaded, it.downloadStatus) })
        idleUntil { presenter.data!!.currentlyRemovingItem != null }
        // Confirming clears currentlyRemovingItem and makes the item available for download again.
        presenter.deleteItemConfirmed()
        idleUntil { presenter.data!!.run { currentlyRemovingItem == null && carouselItems[1].downloadStatus == DownloadAvailable } }
    }

    @Test
    fun openItemAndReloadOnIssueAndTitleListEvents() {
        server.issues += listOf(Issue(1, "m", "M", day(1), inserts = listOf("w")), Issue(2, "w", "W", day(1)))
        val presenter = carousel(Params(titles = listOf(1), insertsTitleIds = listOf(1)))
        // Item 1 is the insert w. Opening it starts an activity that names w, its main issue m and
        // part 1.
        presenter.componentItemClicked(presenter.items(2)[1])
        // Also waits for the opening flag to clear on every item.
        idleUntil { app.peekNextStartedActivity() != null && presenter.data!!.carouselItems.none { it.isOpeningIssue } }
        val intent = app.nextStartedActivity
        assertEquals(listOf("w", "m", 1), listOf(intent.getStringExtra("issue_id"), intent.getStringExtra("main_issue_id"), intent.getIntExtra("part_id", 0)))

        server.issues += Issue(1, "n", "N", day(0))
        // Counts the issue-list fetches so far, to see whether the next event causes another.
        val loads = server.calls.count { it == "getIssues" }
        // The update names only title 2, which this carousel does not show, so no fetch may
        // follow. The sleep gives a wrong reload time to happen.
        EventBus.getDefault().post(IssueListsUpdatedEvent(listOf(2)))
        Thread.sleep(100)
        assertEquals(loads, server.calls.count { it == "getIssues" })
        // An update naming title 1 reloads, and the new issue n, dated today, leads.
        EventBus.getDefault().post(IssueListsUpdatedEvent(listOf(1)))
        assertEquals("n", presenter.items(3)[0].publicationUid)
        // Issue o is dated far in the past and is only picked up by a reload.
        server.issues += Issue(1, "o", "O", "2020-01-01")
        // A TitleListUpdatedEvent also reloads; o, the oldest, comes last as the fourth item.
        EventBus.getDefault().post(TitleListUpdatedEvent())
        assertEquals("o", presenter.items(4)[3].publicationUid)
    }

    companion object {
        /** On the server whenever the app starts, which loads them. */
        private val titles = listOf(Title(1, "Morning", 1), Title(2, "Weekend", 2), Title(3, "Extra", 3, false))

        @BeforeClass
        @JvmStatic
        fun startServer() {
            TestContentApi.install()
            TestContentApi.server.titles += titles
        }

        @AfterClass
        @JvmStatic
        fun clearTitles() = TestContentApi.server.titles.clear()
    }
}
