// Stand-in for the reader's content API server: a small HTTP server on loopback with in-memory state.
package contentapi

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * Routes: GET /appconfig (the app config), GET /customcontent (the custom content collection) and
 * POST /jsonrpc (JSON-RPC 2.0: getTitles, addFavorites, removeFavorites, getTitleTransferList,
 * transferFavorites, getPushRegistrationSettings, setNotificationsEnabled, setTopicSubscription).
 * Every answer is computed from the state below.
 */
class ContentApiServer(port: Int = 0) {

    data class Title(val id: Int, val name: String, val sortOrder: Int)

    /** The app config JSON; null answers 404. */
    @Volatile
    var appConfig: String? = null
    val titles: MutableList<Title> = java.util.Collections.synchronizedList(mutableListOf())
    val favorites: MutableSet<Int> = java.util.Collections.synchronizedSet(linkedSetOf())

    /** Titles replaced by others: previous id to current id. */
    val replacedTitles: MutableMap<Int, Int> = java.util.Collections.synchronizedMap(linkedMapOf())

    /** Custom content by key: value and type (TEXT or URL). */
    val customContent: MutableMap<String, Pair<String, String>> = java.util.Collections.synchronizedMap(linkedMapOf())

    /** Push registration: notifications on or off, the topics offered, subscriptions by topic id. */
    @Volatile
    var notificationsEnabled = false
    val pushTopics: MutableMap<Int, String> = java.util.Collections.synchronizedMap(linkedMapOf())
    val topicSubscriptions: MutableMap<Int, Boolean> = java.util.Collections.synchronizedMap(linkedMapOf())

    /** Article audio by article id: its path and duration (ms), for getArticleAudioDetails. */
    data class ArticleAudio(val path: String, val duration: Long)
    val articleAudio: MutableMap<String, ArticleAudio> = java.util.Collections.synchronizedMap(linkedMapOf())

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val url: String get() = "http://${server.address.hostString}:${server.address.port}"

    init {
        server.createContext("/appconfig") { exchange -> appConfig?.let { exchange.answer(200, it) } ?: exchange.answer(404, "") }
        server.createContext("/customcontent") { exchange ->
            exchange.answer(200, buildJsonObject {
                customContent.toMap().forEach { (key, content) ->
                    putJsonObject(key) {
                        put("value", content.first)
                        put("type", content.second)
                    }
                }
            }.toString())
        }
        server.createContext("/jsonrpc") { exchange ->
            val request = Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()).jsonObject
            val answer = try {
                val params = request["params"] as? JsonObject ?: JsonObject(emptyMap())
                buildJsonObject { put("result", call(request["method"]!!.jsonPrimitive.content, params)) }
            } catch (e: IllegalArgumentException) {
                buildJsonObject { putJsonObject("error") { put("code", -32602); put("message", e.message) } }
            }
            exchange.answer(200, buildJsonObject {
                put("jsonrpc", "2.0")
                put("id", request["id"] ?: JsonObject(emptyMap()))
                answer.forEach { (key, value) -> put(key, value) }
            }.toString())
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun call(method: String, params: JsonObject): JsonElement = when (method) {
        "getTitles" -> {
            val preferred = params["preferred_title_id"]?.jsonPrimitive?.intOrNull
            val ordered = titles.toList().sortedWith(compareBy<Title> { it.id != preferred }.thenBy { it.sortOrder })
            buildJsonArray {
                ordered.forEach { title ->
                    add(buildJsonObject {
                        put("id", title.id)
                        put("name", title.name)
                        put("sort_order", title.sortOrder)
                    })
                }
            }
        }
        "addFavorites" -> {
            val titleId = params["title_id"]!!.jsonPrimitive.int
            require(titles.toList().any { it.id == titleId }) { "unknown title $titleId" }
            favorites += titleId
            JsonObject(emptyMap())
        }
        "removeFavorites" -> {
            favorites -= params["title_id"]!!.jsonPrimitive.int
            JsonObject(emptyMap())
        }
        "getTitleTransferList" -> {
            val replaced = favorites.toList().filter { it in replacedTitles }
            buildJsonObject {
                putJsonArray("previous_title_ids") { replaced.forEach { add(it) } }
                putJsonArray("current_title_ids") { replaced.forEach { add(replacedTitles.getValue(it)) } }
            }
        }
        "transferFavorites" -> {
            val transferred = synchronized(favorites) {
                val current = favorites.map { replacedTitles[it] ?: it }
                favorites.clear()
                favorites += current
                favorites.toList()
            }
            buildJsonObject { putJsonArray("favorite_title_ids") { transferred.forEach { add(it) } } }
        }
        "getPushRegistrationSettings" -> buildJsonObject {
            put("notifications_enabled", notificationsEnabled)
            putJsonArray("topics") {
                pushTopics.toMap().forEach { (id, name) ->
                    add(buildJsonObject {
                        put("id", id)
                        put("name", name)
                    })
                }
            }
            putJsonObject("topic_subscriptions") { topicSubscriptions.toMap().forEach { (id, on) -> put(id.toString(), on) } }
        }
        "setNotificationsEnabled" -> {
            notificationsEnabled = params["enabled"]!!.jsonPrimitive.boolean
            JsonObject(emptyMap())
        }
        "setTopicSubscription" -> {
            val topicId = params["topic_id"]!!.jsonPrimitive.int
            require(topicId in pushTopics) { "unknown topic $topicId" }
            topicSubscriptions[topicId] = params["subscribed"]!!.jsonPrimitive.boolean
            JsonObject(emptyMap())
        }
        // Audio
        "getArticleAudioDetails" -> {
            val articleId = params["article_id"]!!.jsonPrimitive.content
            val audio = requireNotNull(articleAudio[articleId]) { "no audio for article $articleId" }
            buildJsonObject {
                put("article_audio_path", audio.path)
                put("duration", audio.duration)
            }
        }
        else -> throw IllegalArgumentException("unknown method $method")
    }

    private fun HttpExchange.answer(status: Int, body: String) {
        val bytes = body.toByteArray()
        responseHeaders.add("Content-Type", "application/json")
        sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        responseBody.use { it.write(bytes) }
    }

    companion object {
        /**
         * A server holding a small sample: a themed app config, two titles and one custom text.
         */
        fun sample(port: Int = 0) = ContentApiServer(port).apply {
            appConfig = """{"app_name":"Synenia Reader","top_bar_background_color":"#1B5E20","top_bar_text_color":"#FFFFFF","media_host":"localhost"}"""
            titles += Title(1, "Morning News", 1)
            titles += Title(2, "Weekend Magazine", 2)
            customContent["about"] = "Synenia Reader" to "TEXT"
        }
    }
}

/**
 * Starts the sample server on the port given (8080 if none), where the app looks by default.
 */
fun main(args: Array<String>) {
    val server = ContentApiServer.sample(args.firstOrNull()?.toInt() ?: 8080).start()
    println("Content API stand-in at ${server.url}")
}
