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
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * Routes: GET /appconfig (the app config), GET /customcontent (the custom content collection) and
 * POST /jsonrpc (JSON-RPC 2.0: getTitles, addFavorites, removeFavorites, getTitleTransferList,
 * transferFavorites, getPushRegistrationSettings, setNotificationsEnabled, setTopicSubscription,
 * getArticleAudioDetails; start page and issues: getStartPageComponentArticles, getIssue, getIssues;
 * podcasts: getPodcastDetails, getPodcastEpisode).
 * Every answer is computed from the state below.
 */
class ContentApiServer(port: Int = 0) {

    data class Title(val id: Int, val name: String, val sortOrder: Int, val visibleInAutomaticDownloads: Boolean = true)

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

    /**
     * Issues of the titles: uid, date (yyyy-MM-dd), part ids, the uids of their insert issues and
     * their articles. An article has audio when articleAudio holds its id.
     */
    data class Issue(val titleId: Int, val uid: String, val name: String, val date: String, val parts: List<Int> = emptyList(),
                     val inserts: List<String> = emptyList(), val articles: List<Article> = emptyList())
    data class Article(val id: Long, val headline: String, val excerpt: String? = null, val sectionName: String? = null, val pageNumber: Int = 1)
    val issues: MutableList<Issue> = java.util.Collections.synchronizedList(mutableListOf())

    /** The article ids that each start-page articles component shows, by component id. */
    val startPageArticles: MutableMap<Int, List<Long>> = java.util.Collections.synchronizedMap(linkedMapOf())

    /** The JSON-RPC methods called, in order. */
    val calls: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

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
                calls += request["method"]!!.jsonPrimitive.content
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
                        put("visible_in_automatic_downloads", title.visibleInAutomaticDownloads)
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
        else -> startPageCall(method, params)
    }

    // Start page and issues
    private fun startPageCall(method: String, params: JsonObject): JsonElement = when (method) {
        "getStartPageComponentArticles" -> {
            val componentId = params["component_id"]!!.jsonPrimitive.int
            val ids = requireNotNull(startPageArticles[componentId]) { "unknown component $componentId" }
            val all = issues.toList().flatMap { issue -> issue.articles.map { issue to it } }
            buildJsonObject {
                putJsonArray("articles") {
                    ids.mapNotNull { id -> all.find { it.second.id == id } }.forEach { (issue, article) ->
                        add(buildJsonObject {
                            put("id", article.id)
                            put("title_id", issue.titleId)
                            put("issue_id", issue.uid)
                            put("section_name", article.sectionName)
                            put("page_number", article.pageNumber)
                            put("headline", article.headline)
                            put("excerpt", article.excerpt)
                            put("thumbnail", "/thumbnails/${issue.uid}/${article.id}.jpg")
                            val audio = articleAudio[article.id.toString()]
                            put("has_audio", audio != null)
                            audio?.let { putJsonObject("audio") { put("duration", it.duration) } }
                        })
                    }
                }
            }
        }
        "getIssue" -> {
            val titleId = params["title_id"]!!.jsonPrimitive.int
            val uid = params["issue_id"]!!.jsonPrimitive.content
            val issue = requireNotNull(issues.toList().find { it.titleId == titleId && it.uid == uid }) { "unknown issue $uid" }
            buildJsonObject {
                put("title_id", issue.titleId)
                put("issue_id", issue.uid)
                put("name", issue.name)
                put("publication_date", issue.date)
                putJsonArray("articles") {
                    issue.articles.forEach { add(buildJsonObject { put("id", it.id); put("headline", it.headline) }) }
                }
            }
        }
        "getIssues" -> {
            val titleIds = params["title_ids"]!!.jsonArray.map { it.jsonPrimitive.int }
            val all = issues.toList()
            buildJsonArray {
                // Inserts come with their main issue only.
                all.filter { it.titleId in titleIds && all.none { main -> it.uid in main.inserts } }.sortedByDescending { it.date }.forEach { issue ->
                    add(buildJsonObject {
                        put("uid", issue.uid)
                        put("title_id", issue.titleId)
                        put("publication_date", issue.date)
                        put("thumbnail", "/thumbnails/${issue.uid}.jpg")
                        put("name", issue.name)
                        putJsonArray("parts") {
                            issue.parts.forEach { add(buildJsonObject { put("part_id", it); put("thumbnail", "/thumbnails/${issue.uid}-$it.jpg") }) }
                        }
                        putJsonArray("insert_issues") {
                            issue.inserts.mapNotNull { uid -> all.find { it.uid == uid } }.forEach { insert ->
                                add(buildJsonObject {
                                    put("issue_uid", insert.uid)
                                    put("title_id", insert.titleId)
                                    put("publication_date", insert.date)
                                    put("thumbnail", "/thumbnails/${insert.uid}.jpg")
                                })
                            }
                        }
                    })
                }
            }
        }
        else -> podcastCall(method, params)
    }

    // Podcasts
    /** A podcast and its episodes, newest first; an episode's audio is at audioUrl. */
    data class Podcast(val slug: String, val title: String, val description: String, val episodes: List<PodcastEpisode>)
    data class PodcastEpisode(val guid: String, val title: String, val date: String, val duration: Long, val audioUrl: String)
    val podcasts: MutableList<Podcast> = java.util.Collections.synchronizedList(mutableListOf())

    private fun podcastCall(method: String, params: JsonObject): JsonElement = when (method) {
        "getPodcastDetails" -> {
            val slug = params["podcast_slug"]!!.jsonPrimitive.content
            val podcast = requireNotNull(podcasts.toList().find { it.slug == slug }) { "unknown podcast $slug" }
            val offset = params["offset"]!!.jsonPrimitive.int
            buildJsonObject {
                put("slug", podcast.slug)
                put("title", podcast.title)
                put("description", podcast.description)
                put("episode_count", podcast.episodes.size)
                put("offset", offset)
                putJsonArray("episodes") {
                    podcast.episodes.drop(offset).take(params["limit"]!!.jsonPrimitive.int).forEach { add(episodeJson(podcast, it)) }
                }
            }
        }
        "getPodcastEpisode" -> {
            val guid = params["episode_guid"]!!.jsonPrimitive.content
            val podcast = requireNotNull(podcasts.toList().find { p -> p.episodes.any { it.guid == guid } }) { "unknown episode $guid" }
            episodeJson(podcast, podcast.episodes.first { it.guid == guid })
        }
        else -> prenlyApiCall(method, params)
    }

    // The Prenly API: a title's issues by uid, the podcasts' episodes for the start page, an episode's audio.
    private fun prenlyApiCall(method: String, params: JsonObject): JsonElement = when (method) {
        "getIssueList" -> {
            val titleId = params["title_id"]!!.jsonPrimitive.int
            val uids = params["issue_uids"]!!.jsonArray.map { it.jsonPrimitive.content }
            buildJsonObject {
                putJsonArray("issues") {
                    issues.toList().filter { it.titleId == titleId && it.uid in uids }.forEach { issue ->
                        add(buildJsonObject { put("title_id", issue.titleId); put("issue_id", issue.uid); put("name", issue.name); put("publication_date", issue.date) })
                    }
                }
            }
        }
        "getPodcastStartPageEpisodes" -> buildJsonObject {
            putJsonArray("episodes") {
                podcasts.toList().flatMap { podcast -> podcast.episodes.map { podcast to it } }.forEach { (podcast, episode) ->
                    add(buildJsonObject {
                        put("slug", episode.guid); put("guid", episode.guid); put("channel_slug", podcast.slug)
                        put("channel_title", podcast.title); put("title", episode.title); put("audio_url", episode.audioUrl)
                        // file_size is always 0 in this stub, whatever the episode, while the
                        // app's Audio.fileSize reads it as the audio file's size in bytes.
                        putJsonObject("audio") { put("duration", episode.duration); put("file_size", 0) }
                    })
                }
            }
        }
        "getPodcastEpisodeAudio" -> {
            val guid = params["guid"]!!.jsonPrimitive.content
            buildJsonObject { put("audio_url", requireNotNull(podcasts.toList().flatMap { it.episodes }.find { it.guid == guid }) { "unknown episode $guid" }.audioUrl) }
        }
        else -> throw IllegalArgumentException("unknown method $method")
    }

    private fun episodeJson(podcast: Podcast, episode: PodcastEpisode) = buildJsonObject {
        put("guid", episode.guid)
        put("podcast_title", podcast.title)
        put("title", episode.title)
        put("publication_date", episode.date)
        put("duration", episode.duration)
        put("audio_url", episode.audioUrl)
    }

    private fun HttpExchange.answer(status: Int, body: String) {
        val bytes = body.toByteArray()
        responseHeaders.add("Content-Type", "application/json")
        sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        responseBody.use { it.write(bytes) }
    }

    companion object {
        /**
         * A server holding a small sample: a themed app config, two titles and one custom text, an
         * issue of each title and a start-page articles component (id 1) of their articles.
         */
        fun sample(port: Int = 0) = ContentApiServer(port).apply {
            appConfig = """{"app_name":"Synenia Reader","top_bar_background_color":"#1B5E20","top_bar_text_color":"#FFFFFF","media_host":"localhost"}"""
            titles += Title(1, "Morning News", 1)
            titles += Title(2, "Weekend Magazine", 2)
            customContent["about"] = "Synenia Reader" to "TEXT"
            val today = java.time.LocalDate.now()
            issues += Issue(1, "mn-1", today.toString(), today.toString(), articles = listOf(
                Article(101, "City council backs the new tram line", "The vote was close.", "News", 2),
                Article(102, "Harbour festival opens", "Three days of music.", "Culture", 7)))
            issues += Issue(2, "wm-1", today.minusDays(2).toString(), today.minusDays(2).toString(), parts = listOf(1, 2),
                articles = listOf(Article(201, "A walk along the coast", "Twelve miles of cliffs.", "Travel", 12)))
            startPageArticles[1] = listOf(101, 201, 102)
            articleAudio["101"] = ArticleAudio("/audio/101.mp3", 185_000)
            podcasts += Podcast("morning-news-podcast", "Morning News Podcast", "The week's news.",
                listOf(PodcastEpisode("ep-1", "The week in review", today.toString(), 1_260, "/audio/ep-1.mp3")))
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
