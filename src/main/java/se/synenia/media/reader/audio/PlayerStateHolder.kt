package se.synenia.media.reader.audio

import android.content.Context
import android.content.Intent
import android.os.SystemClock
import io.reactivex.rxjava3.core.Observable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx3.asObservable
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import se.synenia.media.audio.service.AudioService
import se.synenia.prenly.domain.model.Issue
import unnamed.AudioItem
import unnamed.AudioQueuePlayer
import unnamed.PlaybackEntry
import unnamed.PlaybackEpisode
import unnamed.PlaybackInfo
import unnamed.PlaybackIssue
import unnamed.PlaybackStatus
import unnamed.PlayerState
import unnamed.QueueEntry
import unnamed.QueuePlayerState

/**
 * The audio player as the screens see it: the state of the audio service's queue player, and the
 * commands they give it. A command given before the service runs starts it and waits for it.
 */
@OptIn(ExperimentalCoroutinesApi::class)
object PlayerStateHolder : KoinComponent {

    private val player = MutableStateFlow<AudioQueuePlayer?>(null)
    private val paused = MutableStateFlow(false)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /** Stopped with an empty queue until the service runs. */
    val playerState: Observable<PlayerState> = player.flatMapLatest { current ->
        if (current == null) flowOf(toPlayerState(QueuePlayerState.Idle(false), emptyList(), false))
        else combine(current.stateFlow, current.queueFlowAlias, paused, ::toPlayerState)
    }.asObservable()

    /** Called by the audio service with the player it owns. */
    fun attach(queuePlayer: AudioQueuePlayer) {
        player.value = queuePlayer
    }

    /** Resumes the article when it is the current item, else plays it at once. */
    fun startOrResume(issue: Issue, articleId: Int, headline: String?, auxiliaryData: String?) = command {
        paused.value = false
        if (it.getCurrentItem()?.audioItem.isArticle(issue.issueId, articleId.toLong())) it.resume()
        else it.addToQueue(listOf(audioItem(issue, articleId, headline, auxiliaryData)))
    }

    fun pause() {
        paused.value = true
    }

    fun addItemToQueue(issue: Issue, articleId: Int, headline: String, auxiliaryData: String?) = command {
        it.addLast(audioItem(issue, articleId, headline, auxiliaryData))
    }

    fun addEpisodeToQueue(episode: PlaybackEpisode) = command { it.addLast(episode) }

    fun isArticleInAudioQueue(articleId: Long, issueId: String): Boolean =
        player.value?.queueFlowAlias?.value.orEmpty().isArticleInTheQueue(issueId, articleId)

    fun removeItemFromQueueByArticleId(articleId: Long, issueId: String) = command {
        it.removeFromQueue { entry -> entry.audioItem.isArticle(issueId, articleId) }
    }

    /** Plays the first item and queues the rest in front of the queue. */
    fun playItemsBatch(items: MutableList<QueueItemData>) = command {
        paused.value = false
        it.addToQueue(items.map { item -> audioItem(item.issue, item.articleId, item.headline, null) })
    }

    data class QueueItemData(val issue: Issue, val articleId: Int, val headline: String?)

    private fun command(block: suspend (AudioQueuePlayer) -> Unit) {
        if (player.value == null) get<Context>().run { startService(Intent(this, AudioService::class.java)) }
        scope.launch { block(player.filterNotNull().first()) }
    }

    private fun audioItem(issue: Issue, articleId: Int, headline: String?, auxiliaryData: String?) = PlaybackIssue(
        issueNumber = issue.name, issueId = issue.issueId, issueName = issue.name, issueDate = issue.publicationDate,
        coverUrl = null, articleName = headline, articleId = articleId, url = null, id = "${issue.issueId}/$articleId",
        duration = null, auxiliaryData = auxiliaryData,
    )

    private fun toPlayerState(state: QueuePlayerState, queue: List<QueueEntry>, paused: Boolean): PlayerState {
        val (status, entry) = when (state) {
            is QueuePlayerState.Idle -> (if (state.closed) PlaybackStatus.Closed else PlaybackStatus.Stopped) to null
            is QueuePlayerState.Ready -> (if (state.closed) PlaybackStatus.Closed else PlaybackStatus.Paused) to state.entry
            is QueuePlayerState.Loading -> PlaybackStatus.Loading to state.entry
            is QueuePlayerState.Playing -> (if (paused) PlaybackStatus.Paused else PlaybackStatus.Playing) to state.entry
            is QueuePlayerState.Error -> PlaybackStatus.Error to PlaybackEntry(state.error.item, 0)
        }
        // The queue player keeps no previous-item flag of its own.
        return PlayerState(PlaybackInfo(status, queue.isNotEmpty(), false), queue, entry?.audioItem, entry?.position ?: 0, 1f, SystemClock.elapsedRealtime())
    }
}

fun List<QueueEntry>.isArticleInTheQueue(issueId: String?, articleId: Long): Boolean = any { it.audioItem.isArticle(issueId, articleId) }

fun PlayerState.isPlayingSame(issueId: String?, articleId: Long): Boolean =
    playbackInfo.status == PlaybackStatus.Playing && currentItem.isArticle(issueId, articleId)

private fun AudioItem?.isArticle(issueId: String?, articleId: Long) =
    this is PlaybackIssue && this.issueId == issueId && this.articleId.toLong() == articleId
