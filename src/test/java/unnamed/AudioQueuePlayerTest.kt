/*
 * Runs the audio queue player inside a Robolectric-built AudioService and checks its state flow,
 * its queue and what it keeps in AudioStorage. Adding items plays the first one and queues the
 * rest. Articles without a URL get their audio from the test content server. Each new player()
 * reads back the item, position, queue and closed flag left by the one before.
 */
package unnamed

import android.net.Uri
import contentapi.ContentApiServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import se.synenia.media.audio.service.AudioService
import se.synenia.media.reader.TestContentApi
import se.synenia.media.reader.audio.PlayerStateHolder
import se.synenia.media.reader.idleUntil

@RunWith(RobolectricTestRunner::class)
class AudioQueuePlayerTest {

    /**
     * Read from Koin on every access; this is the storage that lets a second player() restore the
     * first one's state.
     */
    private val storage get() = GlobalContext.get().get<AudioStorage>()
    /**
     * Each call builds and creates a new service, so a second call gets a player that starts from
     * what is stored.
     */
    private fun player() = Robolectric.buildService(AudioService::class.java).create().get().player
    private fun episode(guid: String) = PlaybackEpisode(guid, null, Uri.parse("https://media/$guid.mp3"))
    private fun issue(articleId: Int, url: Uri? = null, duration: Long? = null) =
        PlaybackIssue("12", "issue-1", "Morning News", "2024-03-01", null, "Article $articleId", articleId, url, "a$articleId", duration, null)

    /**
     * Clears article audio that a test registered, so it cannot answer lookups in the next test.
     */
    @After
    fun reset() = TestContentApi.server.articleAudio.clear()

    @Test
    fun addToQueuePlaysFirstQueuesRestInFrontAndRestoresFromStorage() = runBlocking {
        TestContentApi.server.articleAudio["7"] = ContentApiServer.ArticleAudio("https://media/a7.mp3", 61_000)
        val player = player()
        player.addToQueue(listOf(issue(7), episode("e1"), episode("e2")))
        // The article had no URL or duration and gets both from the server entry for id 7.
        val resolved = issue(7, Uri.parse("https://media/a7.mp3"), 61_000)
        assertEquals(QueuePlayerState.Playing(PlaybackEntry(resolved, 0)), player.stateFlow.value)
        player.addToQueue(listOf(episode("e3"), episode("e4")))
        // e3 started playing at once, and e4 went in front of the older queue with the next id, 3.
        assertEquals(listOf(QueueEntry(episode("e4"), 3), QueueEntry(episode("e1"), 1), QueueEntry(episode("e2"), 2)), player.queueEntries.value)
        player.setCurrentPosition(5_000)

        val restored = player()
        // The restored player holds the current item at the saved position, but as Ready(false)
        // rather than Playing.
        assertEquals(QueuePlayerState.Ready(false, PlaybackEntry(episode("e3"), 5_000)), restored.stateFlow.value)
        assertEquals(player.queueEntries.value, restored.queueEntries.value)
        restored.addToQueue(listOf(episode("e5"), episode("e6")))
        // Ids keep counting from the restored queue: with 3 as the highest, e6 gets 4.
        assertEquals(QueueEntry(episode("e6"), 4), restored.queueEntries.value.first())
        // The list is newest first. Queued items that never played, such as e4, are absent, and
        // the article is kept in its resolved form.
        assertEquals(listOf(episode("e5"), episode("e3"), resolved), storage.getRecentlyPlayedAudioList().map { it.audioItem })
    }

    @Test
    fun nextPreviousQueuedIdAndResume() = runBlocking {
        storage.saveRecentlyPlayedAudioList(listOf(PlaybackEntry(episode("new"), 1), PlaybackEntry(episode("mid"), 2), PlaybackEntry(episode("old"), 3)))
        storage.storeCurrentlyPlayingIndex(2)
        val player = player()
        player.playPrevious(null)
        assertEquals(QueuePlayerState.Playing(PlaybackEntry(episode("mid"), 2)), player.stateFlow.value)
        // Previous moves one step toward the newest entry, from index 2 to 1, and plays it from
        // its saved position 2.
        assertEquals(1, storage.getCurrentlyPlayingIndex())
        player.addToQueue(listOf(episode("q0"), episode("q1"), episode("q2")))
        // Given a queue id, previous plays that queued item from 0 and removes it, leaving only q1
        // stored.
        player.playPrevious(2)
        assertEquals(QueuePlayerState.Playing(PlaybackEntry(episode("q2"), 0)), player.stateFlow.value)
        assertEquals(listOf(QueueEntry(episode("q1"), 1)), storage.getAudioQueue()!!.items.map { QueueEntry(it.audioItem!!, it.queueId) })
        player.setCurrentPosition(900)
        player.resume()
        assertEquals(QueuePlayerState.Playing(PlaybackEntry(episode("q2"), 900)), player.stateFlow.value)
        // At the newest entry, previous plays the queue's next item.
        player.playPrevious(null)
        assertEquals(QueuePlayerState.Playing(PlaybackEntry(episode("q1"), 0)), player.stateFlow.value)
        player.playNext()
        assertEquals(QueuePlayerState.Idle(false), player.stateFlow.value)
        player.addToQueue(listOf(episode("r0"), episode("r1")))
        // Once the queue has emptied, numbering starts again, so r1 gets id 1.
        assertEquals(listOf(QueueEntry(episode("r1"), 1)), player.queueEntries.value)
    }

    @Test
    fun articleWithoutAudioGivesLoadingThenErrorAndClosedFlagPersists() = runBlocking {
        // Closing through one service leaves a stored flag, so the next player starts as
        // Idle(true).
        player().setPlaybackState(unnamed.PlaybackState.Closed)
        val player = player()
        assertEquals(QueuePlayerState.Idle(true), player.stateFlow.value)
        val states = mutableListOf<QueuePlayerState>()
        // Collecting on Dispatchers.Unconfined records every emission as it happens, so the brief
        // Loading state is kept.
        val collector = launch(Dispatchers.Unconfined) { player.stateFlow.collect { states += it } }
        player.addToQueue(listOf(issue(8)))
        collector.cancel()
        assertEquals(listOf(QueuePlayerState.Idle(true), QueuePlayerState.Loading(PlaybackEntry(issue(8), 0)),
            QueuePlayerState.Error(PlaybackError(issue(8)))), states)
        // Adding to the queue clears the stored closed flag even though playback then failed.
        assertFalse(storage.getWasPlayerClosed())
    }

    @Test
    fun recentlyPlayedKeepsTenAndReplayingTheSameItemLeavesItAlone() = runBlocking {
        val player = player()
        (1..12).forEach { player.addToQueue(listOf(episode("e$it"))) }
        player.addToQueue(listOf(episode("e12")))
        // Each single-item add plays at once, and the list keeps the ten newest, e12 down to e3.
        // Adding e12 again while it is newest adds no second copy.
        assertEquals((12 downTo 3).map { episode("e$it") }, storage.getRecentlyPlayedAudioList().map { it.audioItem })
    }

    @Test
    fun playPauseNextAndSkipThroughTheServiceSession() {
        TestContentApi.server.articleAudio["7"] = ContentApiServer.ArticleAudio("https://media/a7.mp3", 61_000)
        val player = player()
        // Waits through idleUntil until the session's current state matches the status, item and
        // position.
        fun awaitState(status: PlaybackStatus, item: AudioItem, position: Long) = idleUntil {
            PlayerStateHolder.playerState.blockingFirst().run { playbackInfo.status == status && currentItem == item && this.position == position }
        }
        runBlocking { player.addToQueue(listOf(issue(7), episode("e1"))) }
        val article = issue(7, Uri.parse("https://media/a7.mp3"), 61_000)
        awaitState(PlaybackStatus.Playing, article, 0)
        PlayerStateHolder.pause()
        awaitState(PlaybackStatus.Paused, article, 0)
        runBlocking { player.playNext() }
        awaitState(PlaybackStatus.Playing, episode("e1"), 0)
        assertEquals(true, PlayerStateHolder.skipAction(1)!!.invoke())
        // Skip action 1 moves the position forward by SKIP_STEP_MS, and action 0 brings it back to
        // 0.
        awaitState(PlaybackStatus.Playing, episode("e1"), AudioService.SKIP_STEP_MS)
        assertEquals(true, PlayerStateHolder.skipAction(0)!!.invoke())
        awaitState(PlaybackStatus.Playing, episode("e1"), 0)
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestContentApi.install()
    }
}
