/*
 * Keeps a queue of upcoming audio items and a newest-first history of at most ten played entries,
 * persisting both through AudioStorage and publishing player state and queue snapshots on two
 * StateFlows. The constructor restores queue, history, closed flag and current index from storage.
 * playNext, playPrevious, resume and addToQueue all funnel into playItem. For PlaybackIssue items,
 * playItem first resolves the audio URL on the IO dispatcher, then updates history, the current
 * index and the player state. Every queue change goes through saveQueue so the stored copy and
 * queueFlow stay in step.
 */
package unnamed

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import se.synenia.media.audio.service.AudioService
import unnamed.QueuePlayerState as PlayerState
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicLong

class AudioQueuePlayer(
    service: AudioService,
    private val storage: AudioStorage,
    private val articleAudioDetails: ArticleAudioDetailsProvider,
) {
    /**
     * Upcoming entries; playNext takes from the head, addLast appends, addToQueue inserts at the
     * front.
     */
    private val queue = LinkedList<QueueEntry>()
    /**
     * Source of queue ids; restored from storage and reset to 0 by playNext whenever the queue
     * empties.
     */
    private val itemIdCounter = AtomicLong()
    /**
     * Played entries with their saved positions, newest first; currentIndex points into this list.
     */
    private val recentlyPlayed = LinkedList<PlaybackEntry>()
    /**
     * -1 means no current item; getCurrentItem range-checks it, so a stored index outside the
     * restored history yields null.
     */
    private var currentIndex = -1
    private var playerClosed = false
    private val playerStateFlow = MutableStateFlow<PlayerState>(PlayerState.Idle(false))
    /**
     * Exposes the same MutableStateFlow object, so collectors see every assignment made here.
     */
    val stateFlow = playerStateFlow
    private val queueFlow = MutableStateFlow<List<QueueEntry>>(emptyList())
    val queueEntries = queueFlow

    init {
        val savedQueue = storage.getAudioQueue()
        val savedPlayed = storage.getRecentlyPlayedAudioList()
        playerClosed = storage.getWasPlayerClosed()
        currentIndex = storage.getCurrentlyPlayingIndex()
        playerStateFlow.value = PlayerState.Idle(playerClosed)
        if (savedQueue != null) {
            val items = savedQueue.items
            if (items.isNotEmpty()) {
                itemIdCounter.set(savedQueue.counter)
                // Entries with a null audioItem are dropped; the saved counter is restored only
                // when the saved list is non-empty.
                queue.addAll(items.mapNotNull { item ->
                    item.audioItem?.let { QueueEntry(it, item.queueId) }
                })
            }
        }
        // store is false, so this only publishes the restored queue to queueFlow without writing
        // it back.
        saveQueue(queue, false)
        if (savedPlayed.isNotEmpty()) {
            recentlyPlayed.addAll(savedPlayed.mapNotNull { item ->
                item.audioItem?.let { PlaybackEntry(it, item.position) }
            })
            // The state becomes Ready only when the restored index falls inside the restored
            // history; otherwise it stays Idle.
            val current = getCurrentItem()
            if (current != null) {
                playerStateFlow.value = PlayerState.Ready(
                    playerClosed,
                    PlaybackEntry(current.audioItem, current.position)
                )
            }
        }
    }

    private suspend fun fetchAudioUrl(
        issueId: String,
        articleId: Int
    ): UrlResult = withContext(Dispatchers.IO) {
        // Any exception from the details provider becomes Failure, so callers branch on the result
        // instead of catching.
        try {
            val details = articleAudioDetails(articleId.toString())
            UrlResult.Success(
                url = details.articleAudioPath,
                duration = details.duration
            )
        } catch (e: Exception) {
            UrlResult.Failure
        }
    }

    fun getCurrentItem(): PlaybackEntry? {
        return if (recentlyPlayed.isNotEmpty() && currentIndex > -1 && currentIndex < recentlyPlayed.size) {
            recentlyPlayed[currentIndex]
        } else {
            null
        }
    }

    private fun getItemAt(index: Int): PlaybackEntry? {
        return try {
            if (index < recentlyPlayed.size && index >= 0) recentlyPlayed[index] else null
        } catch (e: Exception) {
            reportError()
            null
        }
    }

    /**
     * With a queueId, removes that entry from the queue and plays it as a new history head; an
     * unknown id does nothing. Without one, it steps back through history, e.g. currentIndex 2
     * replays history[1] at its saved position and sets the index to 1.
     */
    suspend fun playPrevious(queueId: Long?) {
        queueId?.let { id ->
            val entry = queue.find { it.id == id }
            if (entry != null) {
                queue.remove(entry)
                saveQueue(queue, true)
            }
            if (entry != null) {
                playItem(entry.audioItem, -1, 0L, true)
            }
            return
        }
        if (currentIndex > 0) {
            val newIndex = currentIndex - 1
            val previous = getItemAt(newIndex)
            if (previous != null) {
                playItem(previous.audioItem, newIndex, previous.position, addToRecent = false)
            } else {
                playNext()
            }
        } else {
            // At the first history entry there is nothing earlier, so this advances the queue
            // instead.
            playNext()
        }
    }

    suspend fun resume() {
        val current = getCurrentItem()
        if (current != null) {
            playItem(current.audioItem, currentIndex, current.position, addToRecent = false)
        } else {
            reportMissingItem()
        }
    }

    suspend fun addToQueue(items: List<AudioItem>) {
        // For [A, B, C], A plays at once and the queue becomes [B, C, ...existing entries], each
        // given a fresh id.
        items.firstOrNull()?.let { first -> playItem(first, -1, 0L, true) }
        if (items.size > 1) {
            val remaining = items.drop(1).map { QueueEntry(it, itemIdCounter.incrementAndGet()) }
            queue.addAll(0, remaining)
            saveQueue(queue, true)
        }
    }

    private suspend fun resolveIssueState(issue: PlaybackIssue): Pair<AudioItem, PlaybackState> {
        return when (val result = fetchAudioUrl(issue.issueId, issue.articleId)) {
            is UrlResult.Failure -> {
                // On failure the unresolved issue is returned with Error, so playItem still
                // records it in history.
                reportError()
                return Pair(issue, PlaybackState.Error)
            }
            is UrlResult.Success -> {
                Pair(
                    PlaybackIssue(
                        issueNumber = issue.issueNumber,
                        issueId = issue.issueId,
                        issueName = issue.issueName,
                        issueDate = issue.issueDate,
                        coverUrl = issue.coverUrl,
                        articleName = issue.articleName,
                        articleId = issue.articleId,
                        url = Uri.parse(result.url),
                        id = issue.id,
                        duration = result.duration,
                        auxiliaryData = issue.auxiliaryData,
                    ),
                    PlaybackState.Playing
                )
            }
        }
    }

    private suspend fun playItem(
        item: AudioItem,
        index: Int,
        position: Long,
        addToRecent: Boolean,
    ) {
        // Loading is emitted before the suspending URL lookup so observers see progress
        // immediately.
        playerStateFlow.value = PlayerState.Loading(PlaybackEntry(item, position))
        val result = if (item is PlaybackIssue) {
            resolveIssueState(item)
        } else {
            Pair(item, PlaybackState.Playing)
        }
        val entry = PlaybackEntry(result.first, position)
        // When the resolved item has the same uri as the current one, history and the index are
        // left unchanged, so replaying it adds no duplicate.
        val alreadyPlaying = getCurrentItem()?.audioItem?.uri() == result.first.uri()
        var targetIndex = index
        if (!alreadyPlaying) {
            if (addToRecent) {
                recentlyPlayed.addFirst(PlaybackEntry(result.first, position))
                // After addFirst on a full list the size is 11, and removing index 10 drops the
                // oldest entry, bringing it back to 10.
                if (recentlyPlayed.size > 10) {
                    recentlyPlayed.removeAt(10)
                }
                storage.saveRecentlyPlayedAudioList(recentlyPlayed.toList())
                // A new history entry always sits at index 0, overriding the index passed in.
                targetIndex = 0
            }
            currentIndex = targetIndex
            storage.storeCurrentlyPlayingIndex(currentIndex)
        }
        // The item stays current even on error; only the published state and the closed flag
        // differ.
        if (result.second == PlaybackState.Error) {
            playerStateFlow.value = PlayerState.Error(PlaybackError(result.first))
            setPlaybackState(PlaybackState.Error)
        } else {
            playerStateFlow.value = PlayerState.Playing(entry)
            setPlaybackState(PlaybackState.Playing)
        }
    }

    fun setCurrentPosition(position: Long) {
        val current = getCurrentItem()
        if (current != null) {
            val item = current.audioItem
            // The position is stored by replacing the entry at currentIndex, and the whole history
            // is saved on each call.
            recentlyPlayed[currentIndex] = PlaybackEntry(item, position)
            storage.saveRecentlyPlayedAudioList(recentlyPlayed.toList())
        } else {
            reportMissingItem()
        }
    }

    /** Holds the current item at the position (ms) it was paused at. */
    fun pause(position: Long) {
        setCurrentPosition(position)
        getCurrentItem()?.let { playerStateFlow.value = PlayerState.Ready(playerClosed, it) }
    }

    fun setPlaybackState(state: PlaybackState) {
        // Any state other than Closed clears the flag.
        playerClosed = state == PlaybackState.Closed
        storage.saveWasPlayerClosed(playerClosed)
    }

    fun saveQueue(list: List<QueueEntry>, store: Boolean) {
        if (store) {
            val counter = itemIdCounter.get()
            val items = list.map { QueueItem(it.audioItem, it.id) }
            storage.saveAudioQueue(AudioQueueState(counter, items))
        }
        // A copy is published so later changes to queue do not alter the list observers already
        // hold.
        queueFlow.value = ArrayList(list)
    }

    suspend fun playNext() {
        // poll returns null on an empty queue; the queue is still saved and the state becomes
        // Idle(false).
        val next = queue.poll()
        saveQueue(queue, true)
        if (queue.isEmpty()) {
            // Once the queue empties, ids start again from 1 on the next insertion.
            itemIdCounter.set(0L)
        }
        if (next != null) {
            playItem(next.audioItem, -1, 0L, addToRecent = true)
        } else {
            playerStateFlow.value = PlayerState.Idle(false)
        }
    }

    /** Puts one item last in the queue without playing it. */
    fun addLast(item: AudioItem) {
        queue.add(QueueEntry(item, itemIdCounter.incrementAndGet()))
        saveQueue(queue, true)
    }

    fun removeFromQueue(filter: (QueueEntry) -> Boolean) {
        // Removes every matching entry, not just the first.
        queue.removeAll(filter)
        saveQueue(queue, true)
    }
}
