/*
 * The audio player's building blocks: the playable item types and their JSON form, queue and
 * player state records, and storage of the queue and history in shared preferences. Also here are
 * an article audio lookup, the queue item serializer and the skip controls. AudioItem is sealed
 * and serialized polymorphically, so each stored item carries an "issue" or "episode"
 * discriminator, and Uris are stored as strings. AudioStorage saves the queue as AudioQueueState
 * JSON, whose items go through QueueItemSerializer. MediaPlayerTask runs one skip through
 * MediaPlayerController, which checks the actions the session offers.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.rx3.awaitFirst
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.json.Json
import se.synenia.prenly.domain.model.ArticleAudioDetails
import se.synenia.prenly.domain.model.Repository
import timber.log.Timber

// The app's audio pieces that AudioQueuePlayer, QueueItem and PlayerSkipLambda use.

/** Something the player can play: an issue article (its audio url looked up) or a podcast episode. */
@Serializable
sealed class AudioItem {
    /**
     * Can be null for an issue item, never for an episode.
     */
    abstract fun uri(): Uri?
}

@Serializable
@SerialName("issue")
data class PlaybackIssue(
    val issueNumber: String?,
    val issueId: String,
    val issueName: String?,
    val issueDate: String?,
    val coverUrl: String?,
    val articleName: String?,
    val articleId: Int,
    @Serializable(with = UriSerializer::class) val url: Uri?,
    val id: String,
    val duration: Long?,
    val auxiliaryData: String?,
) : AudioItem() {
    override fun uri() = url
}

@Serializable
@SerialName("episode")
data class PlaybackEpisode(
    val guid: String,
    val title: String?,
    @Serializable(with = UriSerializer::class) val url: Uri,
) : AudioItem() {
    override fun uri() = url
}

object UriSerializer : KSerializer<Uri> {
    override val descriptor = PrimitiveSerialDescriptor("android.net.Uri", PrimitiveKind.STRING)
    override fun serialize(encoder: Encoder, value: Uri) = encoder.encodeString(value.toString())
    /**
     * Uri.parse does not validate, so any stored string reads back as a Uri.
     */
    override fun deserialize(decoder: Decoder): Uri = Uri.parse(decoder.decodeString())
}

/** A queued item and its queue id. */
data class QueueEntry(val audioItem: AudioItem, val id: Long)

/** A played item and the position (ms) it was left at. */
@Serializable
data class PlaybackEntry(val audioItem: AudioItem, val position: Long)

/** AudioQueuePlayer's state (ModelHelper's PlayerState is the media session's, shown by the start page). */
sealed class QueuePlayerState {
    data class Idle(val closed: Boolean) : QueuePlayerState()
    data class Ready(val closed: Boolean, val entry: PlaybackEntry) : QueuePlayerState()
    data class Loading(val entry: PlaybackEntry) : QueuePlayerState()
    data class Playing(val entry: PlaybackEntry) : QueuePlayerState()
    data class Error(val error: PlaybackError) : QueuePlayerState()
}

/**
 * Carries only the failed item; it gives no cause.
 */
data class PlaybackError(val item: AudioItem)

enum class PlaybackState { Playing, Error, Closed }

sealed class UrlResult {
    data class Success(val url: String, val duration: Long?) : UrlResult()
    object Failure : UrlResult()
}

/**
 * Logs at error level through Timber and returns nothing to act on.
 */
internal fun reportError() = Timber.e("Audio item not playable")

internal fun reportMissingItem() = Timber.w("No current audio item")

/** The saved queue: the last queue id handed out and the queued items. */
@Serializable
data class AudioQueueState(val counter: Long, val items: List<@Serializable(with = QueueItemSerializer::class) QueueItem>)

/**
 * The player's saved state in the private preferences file "audio_storage": queue and recently
 * played list as JSON, the current index (-1 for none) and whether the player was closed.
 */
class AudioStorage(context: Context) {
    // MODE_PRIVATE keeps the file to this app.
    private val preferences = context.getSharedPreferences("audio_storage", Context.MODE_PRIVATE)
    // Stored JSON with keys these classes don't declare still reads instead of failing.
    private val json = Json { ignoreUnknownKeys = true }
    private val played = ListSerializer(PlaybackEntry.serializer())

    // Null when nothing was saved; a stored string that doesn't fit AudioQueueState throws here.
    fun getAudioQueue(): AudioQueueState? =
        preferences.getString("queue", null)?.let { json.decodeFromString(AudioQueueState.serializer(), it) }

    // An empty list when nothing was saved.
    fun getRecentlyPlayedAudioList(): List<PlaybackEntry> =
        preferences.getString("recently_played", null)?.let { json.decodeFromString(played, it) } ?: emptyList()

    fun getWasPlayerClosed() = preferences.getBoolean("player_closed", false)

    // -1 means no current item; it is also the value before anything was stored.
    fun getCurrentlyPlayingIndex() = preferences.getInt("current_index", -1)

    // apply() updates the in-memory preferences at once and writes the file in the background, so
    // a read right after sees the new value.
    fun saveAudioQueue(state: AudioQueueState) =
        preferences.edit().putString("queue", json.encodeToString(AudioQueueState.serializer(), state)).apply()

    fun saveRecentlyPlayedAudioList(list: List<PlaybackEntry>) =
        preferences.edit().putString("recently_played", json.encodeToString(played, list)).apply()

    fun saveWasPlayerClosed(closed: Boolean) = preferences.edit().putBoolean("player_closed", closed).apply()

    fun storeCurrentlyPlayingIndex(index: Int) = preferences.edit().putInt("current_index", index).apply()
}

/** An article's audio through the content API; a failed request throws. */
class ArticleAudioDetailsProvider(private val repository: Repository) {
    /**
     * Waits for the repository stream's first emission and returns its data. An empty stream
     * throws NoSuchElementException, and a stream error is rethrown.
     */
    suspend operator fun invoke(articleId: String): ArticleAudioDetails =
        repository.getArticleAudioDetails(articleId).awaitFirst().data
}

/** QueueItem.Companion. */
class QueueItemCompanion {
    fun serializer(): KSerializer<QueueItem> = QueueItemSerializer
}

/** QueueItem's generated serializer: queueId, then the nullable audioItem. */
object QueueItemSerializer : KSerializer<QueueItem> {
    /**
     * Taken from QueueItem's own child serializer at index 1 and made nullable. The getter reads
     * it again on every use.
     */
    @Suppress("UNCHECKED_CAST")
    private val item get() = (QueueItem.childSerializers[1].value as KSerializer<AudioItem>).nullable

    /**
     * Element order must match the indexes used below: 0 is queueId, 1 is audioItem.
     */
    override val descriptor = buildClassSerialDescriptor("unnamed.QueueItem") {
        element<Long>("queueId")
        element("audioItem", AudioItem.serializer().nullable.descriptor)
    }

    override fun serialize(encoder: Encoder, value: QueueItem) = encoder.encodeStructure(descriptor) {
        encodeLongElement(descriptor, 0, value.queueId)
        encodeSerializableElement(descriptor, 1, item, value.audioItem)
    }

    override fun deserialize(decoder: Decoder): QueueItem = decoder.decodeStructure(descriptor) {
        // Bit 1 marks queueId as read and bit 2 audioItem; the mask goes to QueueItem as its first
        // argument. Example: JSON with only queueId gives seen = 1 and a null audioItem.
        var seen = 0
        var queueId = 0L
        var audioItem: AudioItem? = null
        // Takes elements in whatever order the decoder gives them until DECODE_DONE; any index
        // outside 0 and 1 throws.
        while (true) when (val index = decodeElementIndex(descriptor)) {
            0 -> { queueId = decodeLongElement(descriptor, 0); seen = seen or 1 }
            1 -> { audioItem = decodeSerializableElement(descriptor, 1, item); seen = seen or 2 }
            CompositeDecoder.DECODE_DONE -> break
            else -> throw SerializationException("Unexpected index $index")
        }
        QueueItem(seen, queueId, audioItem)
    }
}

/** The lambda behind QueueItem's lazy child serializer (kind 23): AudioItem's. */
class QueueSerializerLambda(@JvmField val kind: Int) : () -> KSerializer<AudioItem> {
    /**
     * Returns AudioItem's serializer whatever the kind.
     */
    override fun invoke() = AudioItem.serializer()
}

/**
 * The player controls' media controller: skip backward (rewind) and forward (fast forward) when
 * the session's playback state offers them.
 */
class MediaPlayerController(private val controller: MediaControllerCompat) {
    fun canSkipBackward() = offers(PlaybackStateCompat.ACTION_REWIND)
    fun canSkipForward() = offers(PlaybackStateCompat.ACTION_FAST_FORWARD)
    suspend fun skipBackward() = controller.transportControls.rewind()
    suspend fun skipForward() = controller.transportControls.fastForward()
    /**
     * Tests the action bit: with the rewind bit set, canSkipBackward is true. With no playback
     * state the actions count as 0, so both checks return false.
     */
    private fun offers(action: Long) = (controller.playbackState?.actions ?: 0L) and action != 0L
}

/** The skip task PlayerSkipLambda launches: kind 0 skips backward, any other forward. */
class MediaPlayerTask(private val controller: MediaPlayerController, private val kind: Int) :
    suspend (CoroutineScope) -> Unit {
    /**
     * Kind 0 rewinds; any other value fast-forwards.
     */
    override suspend fun invoke(scope: CoroutineScope) = if (kind == 0) controller.skipBackward() else controller.skipForward()
}
