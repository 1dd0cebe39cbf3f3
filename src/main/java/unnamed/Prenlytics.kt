/*
 * Sets up analytics event capture: events are queued on an unbounded channel, and a coroutine
 * writes each one to the SQLite event database in the order sent. ConsentStore publishes the
 * latest consent update through a StateFlow. EventBuilder gathers an event's JSON maps before they
 * become a TrackedEvent. EventBlock's kind 25 adds the reporter's consent report to an event's
 * extras.
 */
package unnamed

import android.content.Context
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import co.touchlab.kermit.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive

/**
 * Prenlytics, the app's analytics SDK: the consent store, its Kermit logger and the event channel.
 * Every event sent on the channel is stored in the event database, from which the batch reader
 * reads the events back in batches.
 */
class AnalyticsComponent(context: Context, scope: CoroutineScope) {
    @JvmField val consentStore = ConsentStore()
    @JvmField val logger = Logger.withTag("Prenlytics")
    /**
     * Unlimited capacity means trySend never refuses an event for lack of room.
     */
    private val channel = Channel<TrackedEvent>(Channel.UNLIMITED)
    @JvmField val sender = ChannelEventSender(channel)
    @JvmField val database = EventDatabase(AndroidSqliteDriver(EventDatabase.Schema, context, "prenlytics.db"))
    @JvmField val batchReader = EventBatchReader(database, logger)

    init {
        // A single consumer stores events one at a time in the order received. It stops when the
        // scope is cancelled, after which queued events are not stored.
        scope.launch { for (event in channel) database.eventQueries.store(event) }
    }
}

class ConsentStore {
    @JvmField val state = StateHolder()

    fun update(update: ConsentUpdate) {
        // ConsentState compares by identity, so every update is emitted, even one equal to the
        // current settings.
        state.flow.value = ConsentState(update)
    }
}

class StateHolder {
    /**
     * Starts with both flags false until the first update.
     */
    @JvmField val flow = MutableStateFlow(ConsentState(ConsentUpdate(false, false)))
}

class ConsentState(@JvmField val settings: ConsentUpdate)

data class ConsentUpdate(@JvmField val optedOut: Boolean, @JvmField val cpConsentGranted: Boolean)

/** SendChannel.trySend as Java calls it: a [FailedResult] when the channel refuses the event. */
interface EventSender {
    fun send(event: TrackedEvent): Any
}

class ChannelEventSender(@JvmField val channel: Channel<TrackedEvent>) : EventSender {
    override fun send(event: TrackedEvent): Any = if (channel.trySend(event).isFailure) FailedResult else Unit
}

/** ChannelResult.Failed, internal to kotlinx-coroutines. */
object FailedResult

/** One event as it is built: its parameters and the context, user, session and extra data. */
class EventBuilder(@JvmField val name: String) {
    @JvmField val properties = LinkedHashMap<String, JsonElement>()
    @JvmField val contextData = LinkedHashMap<String, JsonElement>()
    @JvmField val userData = LinkedHashMap<String, JsonElement>()
    @JvmField val sessionData = LinkedHashMap<String, JsonElement>()
    @JvmField val extras = LinkedHashMap<String, JsonElement>()

    fun put(key: String, value: Any?) {
        // Numbers and booleans keep their JSON type, and anything else becomes its toString text.
        // So put("id", 7) stores 7, while a date object is stored as a string. A repeated key
        // overwrites the value but keeps its first position.
        properties[key] = when (value) {
            null -> JsonNull
            is Number -> JsonPrimitive(value)
            is Boolean -> JsonPrimitive(value)
            else -> JsonPrimitive(value.toString())
        }
    }
}

data class TrackedEvent(
    @JvmField val name: String,
    @JvmField val properties: Map<String, JsonElement>,
    @JvmField val contextData: Map<String, JsonElement>,
    @JvmField val userData: Map<String, JsonElement>,
    @JvmField val sessionData: Map<String, JsonElement>,
    @JvmField val extras: Map<String, JsonElement>,
)

/** Kept by PrenlyAnalyticsReporter; holds the application context. */
class EventTracker(context: Context, kind: Int) {
    /**
     * Keeps the application context when there is one, so the tracker does not hold on to a
     * shorter-lived context such as an Activity.
     */
    @JvmField val context: Context = context.applicationContext ?: context
}

/**
 * A merged lambda. 25: (reporter, block) fills an EventBuilder with the block, then adds the
 * reporter's consent report as the "consent" extra. 12: (FirstEventMapper, queries) and
 * 11: (BatchEventFactory, queries) map an event row of the cursor.
 */
class EventBlock(private val kind: Int, private val first: Any, private val second: Any) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(arg: Any?): Any? = when (kind) {
        25 -> {
            val builder = arg as EventBuilder
            (second as (EventBuilder) -> Unit)(builder)
            (first as PrenlyAnalyticsReporter).consentReport?.let {
                builder.extras["consent"] = Json.encodeToJsonElement(SenderUserConsentSerializer.INSTANCE, SenderUserConsent.of(it))
            }
            Unit
        }
        12 -> (first as FirstEventMapper).fromRow(arg as app.cash.sqldelight.db.SqlCursor)
        else -> (first as BatchEventFactory).fromRow(arg as app.cash.sqldelight.db.SqlCursor)
    }
}
