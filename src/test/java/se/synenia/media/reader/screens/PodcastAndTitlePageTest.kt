/*
 * Tests the podcast details, podcast episode and title page view models against the fake content
 * server. Each view model comes from Koin with parametersOf. Tests send it actions and wait on its
 * Orbit state with await, while a Robolectric-built AudioService plays episodes. A twelve-episode
 * podcast is added before each test, and the server is reset afterwards.
 */
package se.synenia.media.reader.screens

import android.net.Uri
import contentapi.ContentApiServer.*
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import org.orbitmvi.orbit.ContainerHost
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import se.synenia.media.audio.service.AudioService
import se.synenia.media.reader.TestContentApi
import se.synenia.media.reader.audio.PlayerStateHolder
import se.synenia.media.reader.database.TitleCache
import se.synenia.media.reader.idleUntil
import se.synenia.media.reader.screens.podcastdetails.*
import se.synenia.media.reader.screens.podcastepisode.*
import se.synenia.media.reader.screens.titlepage.*
import se.synenia.media.reader.titlemanager.TitleManagerImpl
import se.synenia.media.reader.usermanager.UserManager
import se.synenia.prenly.domain.configuration.model.TitlePageConfiguration
import se.synenia.prenly.domain.model.IssueIdentifier
import unnamed.PlaybackEpisode
import unnamed.PlaybackStatus

@RunWith(RobolectricTestRunner::class)
class PodcastAndTitlePageTest {

    private val server = TestContentApi.server
    private val koin get() = GlobalContext.get()

    @Before
    fun podcast() {
        // Twelve episodes with guids e1 to e12, each 60 000 long, so the details screen needs a
        // second page.
        server.podcasts += Podcast("news", "News Pod", "Daily", (1..12).map { PodcastEpisode("e$it", "Episode $it", "2024-05-$it", 60_000, "/pod/e$it.mp3") })
    }

    @After
    fun reset() = TestContentApi.reset()

    /**
     * Collects the state flow on the main scope until check matches, and idles until that deferred
     * completes. runBlocking then only reads a finished result.
     */
    private fun <S : Any> ContainerHost<S, *>.await(check: (S) -> Boolean): S {
        val state = MainScope().async { container.stateFlow.first(check) }
        idleUntil { state.isCompleted }
        return runBlocking { state.await() }
    }

    /** Plays the episode at once. */
    private fun play(service: AudioService, guid: String) {
        runBlocking { service.player.addToQueue(listOf(PlaybackEpisode(guid, guid, Uri.parse("/pod/$guid.mp3")))) }
    }

    @Test
    fun podcastDetailsLoadPagesScrollFollowThePlayerAndPause() {
        val service = Robolectric.buildService(AudioService::class.java).create().get()
        val viewModel = koin.get<PodcastDetailsViewModel> { parametersOf("news") }
        val loaded = viewModel.await { it.details != null }
        // The first page holds 10 of the 12 episodes, so canLoadMore is true. After LoadMore all
        // 12 are there and it turns false.
        assertEquals(listOf("News Pod", 10, true), listOf(loaded.details!!.title, loaded.episodes.size, loaded.canLoadMore))
        viewModel.onAction(PodcastDetailsAction.LoadMore)
        val all = viewModel.await { it.episodes.size == 12 && !it.loadingMore }
        assertEquals(listOf("e1", "e12", false), listOf(all.episodes.first().guid, all.episodes.last().guid, all.canLoadMore))
        viewModel.onAction(PodcastDetailsAction.ScreenScrolled(30))
        viewModel.await { it.scrolled }

        play(service, "e1")
        // playingEpisodeGuid follows the player. Both pause actions bring it back to null, and the
        // shared player state ends Paused.
        viewModel.await { it.playingEpisodeGuid == "e1" }
        viewModel.onAction(PodcastDetailsAction.PauseLatestEpisode)
        viewModel.await { it.playingEpisodeGuid == null }
        play(service, "e2")
        viewModel.await { it.playingEpisodeGuid == "e2" }
        viewModel.onAction(PodcastDetailsAction.PauseEpisode("e2"))
        viewModel.await { it.playingEpisodeGuid == null }
        assertEquals(PlaybackStatus.Paused, PlayerStateHolder.playerState.blockingFirst().playbackInfo.status)

        // An unknown id gives the error flag and no details.
        assertTrue(koin.get<PodcastDetailsViewModel> { parametersOf("none") }.await { it.error }.details == null)
    }

    @Test
    fun podcastEpisodeLoadsQueuesPausesAndScrolls() {
        val service = Robolectric.buildService(AudioService::class.java).create().get()
        val viewModel = koin.get<PodcastEpisodeViewModel> { parametersOf("e3") }
        val episode = viewModel.await { !it.loading }.episode!!
        assertEquals(listOf("News Pod", "Episode 3", 60_000L, "/pod/e3.mp3"), listOf(episode.podcastTitle, episode.title, episode.duration, episode.audioUrl))

        viewModel.onAction(PodcastEpisodeAction.Queue)
        viewModel.await { it.queued }
        // Queue is expected to put exactly this episode in the service's player queue.
        assertEquals(listOf("e3"), service.player.queueEntries.value.map { (it.audioItem as PlaybackEpisode).guid })
        play(service, "e3")
        viewModel.await { it.audioStatus == PlaybackStatus.Playing }
        viewModel.onAction(PodcastEpisodeAction.Pause)
        viewModel.await { it.audioStatus == PlaybackStatus.Paused }
        viewModel.onAction(PodcastEpisodeAction.ScreenScrolled(5))
        viewModel.await { it.scrolled }

        // An unknown guid gives the error flag and no episode.
        assertTrue(koin.get<PodcastEpisodeViewModel> { parametersOf("none") }.await { it.error }.episode == null)
    }

    @Test
    fun titlePageLoadsTitleFavouriteAndNewestIssueAndHandlesAccessDenied() {
        server.titles += listOf(Title(1, "Morning", 1), Title(2, "Weekend", 2))
        server.issues += listOf(Issue(1, "m1", "M1", "2024-05-01"), Issue(1, "m2", "M2", "2024-05-02"))
        // Fills the title cache from the server with a no-op callback before the view model reads
        // it.
        TitleCache.update(true) { _, _ -> }
        TitleManagerImpl.getInstance().setFavoriteTitleIds(listOf(1))
        val viewModel = koin.get<TitlePageViewModel> { parametersOf(TitlePageConfiguration(1)) }
        val page = viewModel.await { it.title != null }
        // Title 1 is a favourite, and its newest issue is expected to be m2, not m1.
        assertEquals(listOf("Morning", true, "m2"), listOf(page.title!!.name, page.isFavorite, page.latestIssue!!.issue.uid))

        val issue = IssueIdentifier(1, "m2")
        // Waits at most 5000 ms for the next side effect, so a missing effect fails the test
        // instead of hanging.
        fun effect() = runBlocking { withTimeout(5000) { viewModel.container.sideEffectFlow.first() } }
        viewModel.onIssueAccessDenied(issue)
        // Without a user token, denied access leads to login. Once a token is set, the same denial
        // asks for a subscription.
        assertEquals(TitlePageSideEffect.OpenLogin(issue), effect())
        koin.get<UserManager>().updateUserToken("token")
        viewModel.onIssueAccessDenied(issue)
        assertEquals(TitlePageSideEffect.ShowSubscriptionRequired(issue), effect())
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestContentApi.install()
    }
}
