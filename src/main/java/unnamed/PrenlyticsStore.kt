/*
 * Stores tracked events in SQLite and reads them back in batches through SQLDelight queries. store
 * puts each JSON record into its own table, reusing the row of an identical text, then writes the
 * event row with those ids plus its group key, name, properties and extras. SelectQuery finds the
 * oldest event's keys or loads one record by id, and BatchEventsQuery fetches the events sharing
 * those keys. The row readers turn cursor rows into records, the first event or a list, and
 * BatchEventFactory rebuilds each TrackedEvent from a batch row and its shared records.
 */
package unnamed

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.TransactionWithReturn
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import co.touchlab.kermit.Logger
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/*
 * Prenlytics' event database, as SQLDelight generates it. Each stored event keeps its name,
 * properties and extras and refers to its environment (the context data), visit (the session data),
 * user data, and, when the extras hold them, its client and user consent. Equal records are stored
 * once, so events with equal keys are read back together in one batch.
 */

class EventDatabase(driver: SqlDriver) : TransacterImpl(driver) {
    /**
     * One Queries object serves under all six names, so they share one driver and one set of
     * listeners.
     */
    private val queries = Queries(driver)
    @JvmField val eventQueries = queries
    @JvmField val environmentQueries = queries
    @JvmField val visitQueries = queries
    @JvmField val userDataQueries = queries
    @JvmField val clientQueries = queries
    @JvmField val userConsentQueries = queries

    object Schema : SqlSchema<QueryResult.Value<Unit>> {
        /**
         * Only version 1 exists, and migrate leaves the database as it is.
         */
        override val version = 1L

        override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
            for (table in RECORD_TABLES) {
                // The UNIQUE data column is what lets INSERT OR IGNORE in record reuse an existing
                // row instead of adding a duplicate.
                driver.execute(null, "CREATE TABLE $table(id INTEGER PRIMARY KEY, data TEXT NOT NULL UNIQUE)", 0)
            }
            // client_id, user_consent_id and group_key may be null; the other keys are required.
            driver.execute(null, "CREATE TABLE event(id INTEGER PRIMARY KEY, env_id INTEGER NOT NULL, client_id INTEGER, " +
                "visit_id INTEGER NOT NULL, user_data_id INTEGER NOT NULL, user_consent_id INTEGER, group_key TEXT, " +
                "name TEXT NOT NULL, properties TEXT NOT NULL, extras TEXT NOT NULL)", 0)
            return QueryResult.Unit
        }

        override fun migrate(driver: SqlDriver, oldVersion: Long, newVersion: Long, vararg callbacks: AfterVersion) = QueryResult.Unit
    }
}

/**
 * The order must match the keys list in store and the first five event columns, from index 0
 * environment to index 4 user_consent.
 */
private val RECORD_TABLES = listOf("environment", "client", "visit", "user_data", "user_consent")

class Queries(driver: SqlDriver) : TransacterImpl(driver) {
    // Binds args by position. A Kotlin null, including a missing RecordId, falls through to
    // bindString and binds SQL NULL.
    fun <R> select(sql: String, mapper: (SqlCursor) -> QueryResult<R>, vararg args: Any?): QueryResult<R> =
        driver.executeQuery(null, sql, mapper, args.size) {
            args.forEachIndexed { i, arg ->
                when (arg) {
                    is RecordId -> bindLong(i, arg.value)
                    is Int -> bindLong(i, arg.toLong())
                    else -> bindString(i, arg as String?)
                }
            }
        }

    // Every query here registers on the event table, including those that read a record table.
    fun listen(listener: Query.Listener, add: Boolean) =
        if (add) driver.addListener("event", listener = listener) else driver.removeListener("event", listener = listener)

    /** Stores one event: its records first (an equal record is reused), then the event row. */
    fun store(event: TrackedEvent) = transaction {
        // Context, session and user data always form an object, so they always get an id. Client
        // and consent come from the extras and give null when absent.
        val keys = listOf(JsonObject(event.contextData), event.extras["client"], JsonObject(event.sessionData),
            JsonObject(event.userData), event.extras["consent"]).mapIndexed { i, data -> record(RECORD_TABLES[i], data) }
        driver.execute(null, "INSERT INTO event(env_id, client_id, visit_id, user_data_id, user_consent_id, group_key, " +
            "name, properties, extras) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", 9) {
            // Binds the five ids to parameters 0 to 4, and a null id binds SQL NULL.
            keys.forEachIndexed { i, id -> bindLong(i, id?.value) }
            // A group_key that is JSON null, or missing, binds NULL; a non-primitive value throws
            // IllegalArgumentException from jsonPrimitive.
            bindString(5, event.extras["group_key"]?.jsonPrimitive?.contentOrNull)
            bindString(6, event.name)
            // Properties and extras are stored as JSON text, and BatchEventFactory parses them
            // back.
            bindString(7, JsonObject(event.properties).toString())
            bindString(8, JsonObject(event.extras).toString())
        }
    }

    // Matching is by exact text, so objects with the same entries in another key order, such as
    // {"a":1,"b":2} and {"b":2,"a":1}, become two records.
    private fun record(table: String, data: JsonElement?): RecordId? = data?.toString()?.let { text ->
        driver.execute(null, "INSERT OR IGNORE INTO $table(data) VALUES (?)", 1) { bindString(0, text) }
        // The insert just before means the row exists, so next() finds it and the id is non-null.
        select("SELECT id FROM $table WHERE data = ?", { cursor -> cursor.next(); QueryResult.Value(RecordId(cursor.getLong(0)!!)) }, text).value
    }
}

/** The first queued event's keys (no id), or one record by id, read by the table's row reader. */
class SelectQuery<T : Any>(private val queries: Queries, private val id: RecordId?, mapper: (SqlCursor) -> T) : Query<T>(mapper) {
    /**
     * Without an id, the query reads the first event's keys.
     */
    constructor(queries: Queries, mapper: (SqlCursor) -> T) : this(queries, null, mapper)

    /**
     * With an id, the mapper must be a RecordReader, since the table name comes from it; any other
     * mapper throws ClassCastException.
     */
    private val sql = if (id == null) "SELECT env_id, visit_id, user_data_id, client_id, user_consent_id, group_key FROM event ORDER BY id LIMIT 1"
        else "SELECT id, data FROM ${(mapper as RecordReader).table} WHERE id = ?"

    /**
     * A null id binds no arguments, which matches the first query's lack of placeholders.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>) = queries.select(sql, mapper, *listOfNotNull(id).toTypedArray())
    override fun addListener(listener: Listener) = queries.listen(listener, true)
    override fun removeListener(listener: Listener) = queries.listen(listener, false)
}

/** Up to batchSize events, oldest first, with the given keys. */
class BatchEventsQuery<T : Any>(
    private val queries: Queries, private val envId: RecordId, private val clientId: RecordId?, private val visitId: RecordId,
    private val userDataId: RecordId, private val userConsentId: RecordId?, private val groupKey: String?, private val batchSize: Int,
    mapper: (SqlCursor) -> T,
) : Query<T>(mapper) {
    /**
     * Nullable keys are compared with IS, so an event with no client matches a null clientId,
     * whereas with = a NULL would match nothing. Rows come oldest first by id, at most batchSize
     * of them.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>) = queries.select("SELECT name, properties, extras FROM event " +
        "WHERE env_id = ? AND client_id IS ? AND visit_id = ? AND user_data_id = ? AND user_consent_id IS ? AND group_key IS ? " +
        "ORDER BY id LIMIT ?", mapper, envId, clientId, visitId, userDataId, userConsentId, groupKey, batchSize)
    override fun addListener(listener: Listener) = queries.listen(listener, true)
    override fun removeListener(listener: Listener) = queries.listen(listener, false)
}

/** A typed row id of the event database. */
data class RecordId(@JvmField val value: Long)

data class FirstEvent(
    @JvmField val envId: RecordId, @JvmField val visitId: RecordId, @JvmField val userDataId: RecordId,
    @JvmField val clientId: RecordId?, @JvmField val userConsentId: RecordId?, @JvmField val groupKey: String?,
)

class FirstEventMapper : (RecordId, RecordId, RecordId, RecordId?, RecordId?, String?) -> FirstEvent {
    override fun invoke(envId: RecordId, visitId: RecordId, userDataId: RecordId, clientId: RecordId?, userConsentId: RecordId?, groupKey: String?) =
        FirstEvent(envId, visitId, userDataId, clientId, userConsentId, groupKey)

    /**
     * Columns follow the first query's order: env, visit, user data, client, consent, group key.
     * The three required ids use !!, and the optional ones stay null.
     */
    fun fromRow(cursor: SqlCursor) = invoke(RecordId(cursor.getLong(0)!!), RecordId(cursor.getLong(1)!!), RecordId(cursor.getLong(2)!!),
        cursor.getLong(3)?.let(::RecordId), cursor.getLong(4)?.let(::RecordId), cursor.getString(5))
}

data class EnvironmentRecord(@JvmField val id: RecordId, @JvmField val data: String)
data class ClientRecord(@JvmField val id: RecordId, @JvmField val data: String)
data class VisitRecord(@JvmField val id: RecordId, @JvmField val data: String)
data class UserDataRecord(@JvmField val id: RecordId, @JvmField val data: String)
data class UserConsentRecord(@JvmField val id: RecordId, @JvmField val data: String)

object EnvironmentMapper : (RecordId, String) -> Any { override fun invoke(id: RecordId, data: String) = EnvironmentRecord(id, data) }
object ClientMapper : (RecordId, String) -> Any { override fun invoke(id: RecordId, data: String) = ClientRecord(id, data) }
object VisitMapper : (RecordId, String) -> Any { override fun invoke(id: RecordId, data: String) = VisitRecord(id, data) }
object UserDataMapper : (RecordId, String) -> Any { override fun invoke(id: RecordId, data: String) = UserDataRecord(id, data) }
object UserConsentMapper : (RecordId, String) -> Any { override fun invoke(id: RecordId, data: String) = UserConsentRecord(id, data) }

/** Reads an (id, data) row of one record table. */
abstract class RecordReader(@JvmField val table: String, private val mapper: (RecordId, String) -> Any) : (SqlCursor) -> Any {
    /**
     * Column 0 is the id and column 1 the data, as SelectQuery selects them.
     */
    override fun invoke(cursor: SqlCursor) = mapper(RecordId(cursor.getLong(0)!!), cursor.getString(1)!!)
}

/**
 * Each reader fixes its table name, which SelectQuery uses to pick the table.
 */
class EnvironmentRowReader(queries: Queries, kind: Int) : RecordReader("environment", EnvironmentMapper)
class VisitRowReader(queries: Queries, kind: Int) : RecordReader("visit", VisitMapper)
class UserDataRowReader(queries: Queries, kind: Int) : RecordReader("user_data", UserDataMapper)
class UserConsentRowReader(queries: Queries, kind: Int) : RecordReader("user_consent", UserConsentMapper)

/** The client row reader (queries), or executeAsList's reader of every row of a query (query, 21). */
class RowReaders private constructor(private val query: Query<*>?) : RecordReader("client", ClientMapper) {
    /**
     * Built from queries, it reads one client row; built from a query, it collects every row.
     */
    constructor(queries: Queries) : this(null)
    constructor(query: Query<*>, kind: Int) : this(query)

    /**
     * The list form advances the cursor itself, maps each row with the query's own mapper and
     * wraps the list in a QueryResult. The client form expects the cursor to be on its row
     * already.
     */
    override fun invoke(cursor: SqlCursor): Any = if (query == null) super.invoke(cursor)
        else QueryResult.Value(buildList { while (cursor.next().value) add(query.mapper(cursor)) })
}

/** executeAsOneOrNull's reader: the query's first row, or null. */
class FirstEventReader(private val query: Query<*>, kind: Int) : (SqlCursor) -> Any {
    /**
     * Advances at most once: an empty result gives null, and otherwise only the first row is
     * mapped.
     */
    override fun invoke(cursor: SqlCursor): Any = QueryResult.Value(if (cursor.next().value) query.mapper(cursor) else null)
}

/** Rebuilds each event of a batch row (name, properties, extras) with the batch's shared records. */
class BatchEventFactory(
    private val environment: EnvironmentRecord, client: ClientRecord?, private val visit: VisitRecord,
    private val userData: UserDataRecord, userConsent: UserConsentRecord?,
) {
    /**
     * Context data comes from the environment record, user data from the user data record and
     * session data from the visit record. Name, properties and extras come from the row's columns
     * 0, 1 and 2.
     */
    fun fromRow(cursor: SqlCursor) = TrackedEvent(cursor.getString(0)!!, json(cursor.getString(1)!!), json(environment.data),
        json(userData.data), json(visit.data), json(cursor.getString(2)!!))

    /**
     * Throws when the text is not a JSON object, but store always writes objects.
     */
    private fun json(text: String) = Json.parseToJsonElement(text).jsonObject
}

/**
 * Groups one batch's shared keys and records with its events.
 */
data class EventBatch(
    @JvmField val visitId: RecordId, @JvmField val clientId: RecordId?, @JvmField val groupKey: String?,
    @JvmField val environment: EnvironmentRecord, @JvmField val userData: UserDataRecord,
    @JvmField val userConsent: UserConsentRecord?, @JvmField val events: List<*>,
)

/** Reads the stored events back in batches (DispatchingLambda kind 3, in a transaction). */
class EventBatchReader(@JvmField val database: EventDatabase, @JvmField val logger: Logger) {
    /** The oldest event and up to size - 1 more with its keys, or null when none is stored. */
    fun readBatch(size: Int): EventBatch? = database.transactionWithResult(false, DispatchingLambda(size, this, 3) as TransactionWithReturn<EventBatch?>.() -> EventBatch?)
}
