/*
 * Connects screens to the audio service: attach hands over the queue player and session token,
 * after which playerState follows the session through a controller and commands act on the player.
 * Commands given earlier start the service and suspend on a main-thread scope until attach sets
 * the player. The queue helpers at the end match items by issue id and article id.
 */
package se.synenia.media.reader.audio

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import io.reactivex.rxjava3.core.Observable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.callbackFlow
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
import unnamed.MediaPlayerController
import unnamed.ModelHelper
import unnamed.PlaybackEpisode
import unnamed.PlaybackIssue
import unnamed.PlaybackStatus
import unnamed.PlayerSkipLambda
import unnamed.PlayerState
import unnamed.QueueEntry

/**
 * The audio player as the screens see it: the audio service's media session, followed through a
 * controller, and the commands they give it, through the session's transport controls or else to
 * the service's queue player. A command given before the service runs starts it and waits for it.
 */
@OptIn(ExperimentalCoroutinesApi::class)
object PlayerStateHolder : KoinComponent {

    /**
     * Only attach sets it; command waits for it to be non-null.
     */
    private val player = MutableStateFlow<AudioQueuePlayer?>(null)
    private val controller = MutableStateFlow<MediaControllerCompat?>(null)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /** Stopped with an empty queue until the service runs. */
    val playerState: Observable<PlayerState> = controller.flatMapLatest { current ->
        if (current == null) flowOf(toPlayerState(null))
        else callbackFlow {
            // Any session change re-reads state, queue and metadata together.
            val callback = object : MediaControllerCompat.Callback() {
                override fun onPlaybackStateChanged(state: PlaybackStateCompat?) { trySend(toPlayerState(current)) }
                override fun onQueueChanged(queue: MutableList<MediaSessionCompat.QueueItem>?) { trySend(toPlayerState(current)) }
                override fun onMetadataChanged(metadata: MediaMetadataCompat?) { trySend(toPlayerState(current)) }
            }
            // Callbacks arrive on the main thread; each playerState subscriber registers its own.
            current.registerCallback(callback, Handler(Looper.getMainLooper()))
            // Sends the current state at once, so a new subscriber doesn't wait for a change.
            trySend(toPlayerState(current))
            // Runs when the subscriber leaves or when attach replaces the controller, since
            // flatMapLatest cancels the older flow.
            awaitClose { current.unregisterCallback(callback) }
        }
    }.asObservable()

    /** Called by the audio service with the player it owns and its media session. */
    fun attach(queuePlayer: AudioQueuePlayer, session: MediaSessionCompat.Token) {
        // Controller before player: commands wake when player is set, and startOrResume then reads
        // the controller with !!.
        controller.value = MediaControllerCompat(get<Context>(), session)
        player.value = queuePlayer
    }

    /** The player controls' skip backward (kind 0) and forward (kind 1) through the session; null until the service runs. */
    fun skipAction(kind: Int): Function0<*>? =
        controller.value?.let { PlayerSkipLambda(MediaPlayerController(it), scope, kind) }

    /** Resumes the article when it is the current item, else plays it at once. */
    fun startOrResume(issue: Issue, articleId: Int, headline: String?, auxiliaryData: String?) = command {
        // An episode or another article as current item never matches, so it goes to addToQueue.
        if (it.getCurrentItem()?.audioItem.isArticle(issue.issueId, articleId.toLong())) controller.value!!.transportControls.play()
        else it.addToQueue(listOf(audioItem(issue, articleId, headline, auxiliaryData)))
    }

    fun pause() {
        // Does nothing before the service runs and, unlike command, doesn't start it.
        controller.value?.transportControls?.pause()
    }

    fun addItemToQueue(issue: Issue, articleId: Int, headline: String, auxiliaryData: String?) = command {
        it.addLast(audioItem(issue, articleId, headline, auxiliaryData))
    }

    fun addEpisodeToQueue(episode: PlaybackEpisode) = command { it.addLast(episode) }

    /**
     * False before the service runs; it never starts the service.
     */
    fun isArticleInAudioQueue(articleId: Long, issueId: String): Boolean =
        player.value?.queueEntries?.value.orEmpty().isArticleInTheQueue(issueId, articleId)

    fun removeItemFromQueueByArticleId(articleId: Long, issueId: String) = command {
        it.removeFromQueue { entry -> entry.audioItem.isArticle(issueId, articleId) }
    }

    /** Plays the first item and queues the rest in front of the queue. */
    fun playItemsBatch(items: MutableList<QueueItemData>) = command {
        it.addToQueue(items.map { item -> audioItem(item.issue, item.articleId, item.headline, null) })
    }

    data class QueueItemData(val issue: Issue, val articleId: Int, val headline: String?)

    /**
     * Example: three commands before the service runs each call startService while player is still
     * null, and each block waits in its own coroutine until attach sets the player. With a player
     * set and a main-thread caller, the block starts at once.
     */
    private fun command(block: suspend (AudioQueuePlayer) -> Unit) {
        if (player.value == null) get<Context>().run { startService(Intent(this, AudioService::class.java)) }
        scope.launch { block(player.filterNotNull().first()) }
    }

    /**
     * The id joins issue id and article id with a slash: issue "a1" and article 7 give "a1/7".
     */
    private fun audioItem(issue: Issue, articleId: Int, headline: String?, auxiliaryData: String?) = PlaybackIssue(
        issueNumber = issue.name, issueId = issue.issueId, issueName = issue.name, issueDate = issue.publicationDate,
        coverUrl = null, articleName = headline, articleId = articleId, url = null, id = "${issue.issueId}/$articleId",
        duration = null, auxiliaryData = auxiliaryData,
    )

    /** The session's state, queue and current item as ModelHelper maps them; an empty session's before the service runs. */
    private fun toPlayerState(controller: MediaControllerCompat?) = ModelHelper.ENTRY_1.apply(
        controller?.playbackState ?: PlaybackStateCompat.Builder().build(),
        controller?.queue ?: emptyList<MediaSessionCompat.QueueItem>(),
        controller?.metadata ?: MediaMetadataCompat.Builder().build(),
    ) as PlayerState
}

fun List<QueueEntry>.isArticleInTheQueue(issueId: String?, articleId: Long): Boolean = any { it.audioItem.isArticle(issueId, articleId) }

/**
 * Needs status Playing and the same article as current item; a paused match gives false.
 */
fun PlayerState.isPlayingSame(issueId: String?, articleId: Long): Boolean =
    playbackInfo.status == PlaybackStatus.Playing && currentItem.isArticle(issueId, articleId)

/**
 * Only PlaybackIssue items match, never episodes or null; the Int article id is widened to Long,
 * and a null issue id matches only an item whose issue id is null.
 */
private fun AudioItem?.isArticle(issueId: String?, articleId: Long) =
    this is PlaybackIssue && this.issueId == issueId && this.articleId.toLong() == articleId
