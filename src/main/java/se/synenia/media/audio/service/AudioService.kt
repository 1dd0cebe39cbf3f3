/*
 * Runs the audio queue player behind a media session: session commands become coroutines on the
 * main thread that act on the player, and each change of the player's state or queue is written
 * back as session queue, metadata and playback state. One scope carries both and is cancelled in
 * onDestroy before the session is released, and PlayerStateHolder gets the player and session
 * token as the last step of onCreate.
 */
package se.synenia.media.audio.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.SystemClock
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.os.bundleOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import se.synenia.media.reader.audio.PlayerStateHolder
import unnamed.AudioQueuePlayer
import unnamed.MediaBundles
import unnamed.PlaybackEntry
import unnamed.QueueEntry
import unnamed.QueuePlayerState

/**
 * The app's media service: it owns the audio queue player, built over the app's audio storage and
 * article audio lookup, and a media session that publishes the player's state, queue and current
 * item and carries out the session's commands on the player.
 */
class AudioService : Service(), KoinComponent {

    lateinit var player: AudioQueuePlayer
        private set
    private lateinit var session: MediaSessionCompat
    /**
     * Main-thread scope for commands and publishing; with SupervisorJob one failed command doesn't
     * cancel the scope or the other commands.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    override fun onCreate() {
        super.onCreate()
        player = AudioQueuePlayer(this, get(), get())
        session = MediaSessionCompat(this, "AudioService")
        session.setCallback(object : MediaSessionCompat.Callback() {
            override fun onPlay() = command { player.resume() }
            // Pauses at the position the session shows right now, so the stop lands where a
            // controller sees it.
            override fun onPause() = command { player.pause(position()) }
            override fun onSkipToNext() = command { player.playNext() }
            override fun onSkipToQueueItem(id: Long) = command { player.playPrevious(id) }
            override fun onRewind() = seekBy(-SKIP_STEP_MS)
            override fun onFastForward() = seekBy(SKIP_STEP_MS)
        })
        session.isActive = true
        // Publishes once both flows have a value and again whenever either changes; collection
        // stops when onDestroy cancels the scope.
        combine(player.stateFlow, player.queueEntries, ::publish).launchIn(scope)
        // Last step, so PlayerStateHolder commands waiting for a player find the session already
        // set up and publishing.
        PlayerStateHolder.attach(player, session.sessionToken)
    }

    override fun onDestroy() {
        // Cancelled first so no publish reaches the session after release.
        scope.cancel()
        session.release()
        super.onDestroy()
    }

    /**
     * Binding is refused; the service is started with startService instead, as PlayerStateHolder
     * does.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    private fun command(block: suspend () -> Unit) {
        scope.launch { block() }
    }

    /** The position (ms) the session shows now: a playing item's advances from its last update. */
    private fun position(): Long = session.controller.playbackState?.run {
        // Example: state PLAYING, position 10_000, last update 4_000 ms ago and speed 1 give
        // 14_000; publish sets speed 0 for every other state, and with no playback state the
        // result is 0.
        position + if (state == PlaybackStateCompat.STATE_PLAYING) ((SystemClock.elapsedRealtime() - lastPositionUpdateTime) * playbackSpeed).toLong() else 0
    } ?: 0

    /** Moves the current item's position; a playing item goes on playing from there. */
    private fun seekBy(step: Long) = command {
        // Clamped at 0: at 5_000 ms a rewind of 15_000 gives 0.
        val position = (position() + step).coerceAtLeast(0)
        // Any state other than Playing, Loading included, hands the new position to pause.
        if (player.stateFlow.value is QueuePlayerState.Playing) {
            player.setCurrentPosition(position)
            player.resume()
        } else {
            player.pause(position)
        }
    }

    /** Queue and current item first, then the state, so that a state is never shown with an older item. */
    private fun publish(state: QueuePlayerState, queue: List<QueueEntry>) {
        val (code, entry) = when (state) {
            is QueuePlayerState.Idle -> PlaybackStateCompat.STATE_STOPPED to null
            is QueuePlayerState.Ready -> (if (state.closed) PlaybackStateCompat.STATE_STOPPED else PlaybackStateCompat.STATE_PAUSED) to state.entry
            is QueuePlayerState.Loading -> PlaybackStateCompat.STATE_BUFFERING to state.entry
            is QueuePlayerState.Playing -> PlaybackStateCompat.STATE_PLAYING to state.entry
            is QueuePlayerState.Error -> PlaybackStateCompat.STATE_ERROR to PlaybackEntry(state.error.item, 0)
        }
        // Only Idle and Ready carry a closed flag; every other state reports false in the
        // state.CLOSED extra.
        val closed = (state as? QueuePlayerState.Idle)?.closed ?: (state as? QueuePlayerState.Ready)?.closed ?: false
        var actions = PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM
        if (queue.isNotEmpty()) actions = actions or PlaybackStateCompat.ACTION_SKIP_TO_NEXT
        // Rewind and fast forward are offered only while playing or ready, not while idle, loading
        // or in error.
        if (state is QueuePlayerState.Playing || state is QueuePlayerState.Ready) {
            actions = actions or PlaybackStateCompat.ACTION_REWIND or PlaybackStateCompat.ACTION_FAST_FORWARD
        }
        // Each queue item carries its audio item written into the extras, and the entry id is the
        // id onSkipToQueueItem later receives.
        session.setQueue(queue.map {
            MediaSessionCompat.QueueItem(MediaDescriptionCompat.Builder().setExtras(bundleOf(MediaBundles.AUDIO_ITEM to MediaBundles.writeItem(it.audioItem))).build(), it.id)
        })
        session.setMetadata(MediaMetadataCompat.Builder().apply {
            entry?.let { putString(MediaBundles.AUDIO_ITEM, MediaBundles.writeItem(it.audioItem)) }
        }.build())
        // Speed is 1 only while playing, which is what lets position() advance a playing item and
        // hold every other one still.
        session.setPlaybackState(PlaybackStateCompat.Builder().setActions(actions).setExtras(bundleOf("state.CLOSED" to closed))
            .setState(code, entry?.position ?: 0, if (code == PlaybackStateCompat.STATE_PLAYING) 1f else 0f).build())
    }

    companion object {
        /** How far rewind and fast forward move (ms). */
        const val SKIP_STEP_MS = 15_000L
    }
}
