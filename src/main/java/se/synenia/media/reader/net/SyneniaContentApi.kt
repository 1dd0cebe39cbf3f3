/*
 * Sends HTTP requests to the content API. Two plain GET endpoints return raw text, and call wraps
 * a JSON-RPC 2.0 exchange in a POST. init must run before any request, because the base URL is
 * empty until then. Every request goes through one private method that opens a fresh connection,
 * applies the timeouts, sends an optional JSON body and turns any status other than 200 into an
 * IOException. The media host is separate shared state that stays unset until setMediaHost is
 * called.
 */
package se.synenia.media.reader.net

import android.content.Context
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import se.synenia.media.reader.R

/**
 * The app's client of the content API. The base URL is read at start from the system property
 * `content.api.url`, else from the string resource content_api_url.
 */
object SyneniaContentApi {

    const val BASE_URL_PROPERTY = "content.api.url"

    /**
     * Volatile so that values set by init or setMediaHost on one thread are seen by requests on
     * other threads.
     */
    @Volatile
    private var baseUrl = ""

    @Volatile
    private var host: String? = null

    private val requestIds = AtomicInteger()

    /**
     * The host that media (covers, thumbnails, audio) are fetched from, as the app config gives it.
     */
    val mediaHost: String? get() = host

    fun init(context: Context) {
        // The system property takes precedence over the resource. Trailing slashes are stripped
        // because every path starts with one, so joining them gives exactly one slash.
        baseUrl = (System.getProperty(BASE_URL_PROPERTY) ?: context.getString(R.string.content_api_url)).trimEnd('/')
    }

    fun setMediaHost(mediaHost: String) {
        host = mediaHost
    }

    @Throws(IOException::class)
    fun getAppConfig(): String = request("GET", "/appconfig", null)

    @Throws(IOException::class)
    fun getCustomContent(): String = request("GET", "/customcontent", null)

    /**
     * One JSON-RPC 2.0 call; an error answer throws IOException with its message.
     */
    @Throws(IOException::class)
    fun call(method: String, params: JsonElement): JsonElement {
        val body = buildJsonObject {
            put("jsonrpc", "2.0")
            // incrementAndGet gives each call in the process a distinct id, starting at 1, even
            // across threads.
            put("id", requestIds.incrementAndGet())
            put("method", method)
            put("params", params)
        }
        val answer = Json.parseToJsonElement(request("POST", "/jsonrpc", body.toString())).jsonObject
        (answer["error"] as? JsonObject)?.let { throw IOException(it["message"]?.jsonPrimitive?.content ?: "JSON-RPC error") }
        // A JSON null result is returned as JsonNull; only a missing result throws.
        return answer["result"] ?: throw IOException("JSON-RPC answer without result")
    }

    private fun request(method: String, path: String, body: String?): String {
        val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            // Connecting and reading each get their own 10-second timeout.
            connection.connectTimeout = TIMEOUT_MILLIS
            connection.readTimeout = TIMEOUT_MILLIS
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("$method $path: HTTP ${connection.responseCode}")
            }
            // The response body is decoded as UTF-8.
            return connection.inputStream.use { it.readBytes().decodeToString() }
        } finally {
            // disconnect runs on success and on every exception.
            connection.disconnect()
        }
    }

    private const val TIMEOUT_MILLIS = 10_000
}
