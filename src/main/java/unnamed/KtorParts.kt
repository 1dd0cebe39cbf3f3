/*
 * Provides the pipeline hooks and handler bodies behind the client's plain-text, redirect,
 * request-lifecycle and timeout plugins. RequestHooks and ResponseHooks each add one interceptor
 * to a pipeline phase and call the plugin's handler from it; the handler classes are those suspend
 * functions. On the way out, the Before-phase hook runs the lifecycle handler, which wraps the
 * rest of the pipeline in its own job. The Render hook then lets AcceptCharsetRenderer turn a
 * String into text content. Sending passes through the timeout and redirect Send handlers, and
 * bodies asked for as String are decoded by ResponseCharsetFallback.
 */
package unnamed

import io.ktor.client.HttpClient
import io.ktor.client.call.HttpClientCall
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.plugins.HttpResponseRedirectEvent
import io.ktor.client.plugins.HttpTimeoutCapability
import io.ktor.client.plugins.HttpTimeoutConfig
import io.ktor.client.plugins.api.ClientHook
import io.ktor.client.plugins.api.ClientPluginBuilder
import io.ktor.client.plugins.api.Send
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.HttpRequestPipeline
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpResponseContainer
import io.ktor.client.statement.HttpResponsePipeline
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.authority
import io.ktor.http.charset
import io.ktor.http.content.OutgoingContent
import io.ktor.http.content.TextContent
import io.ktor.http.contentType
import io.ktor.http.isSecure
import io.ktor.http.takeFrom
import io.ktor.http.withCharset
import io.ktor.util.reflect.TypeInfo
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.InternalAPI
import io.ktor.utils.io.toByteArray
import java.nio.charset.Charset
import kotlin.coroutines.Continuation
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Ktor client internals that PluginAndJsonLambda's plugin bodies (HttpPlainText, HttpRedirect,
// HttpRequestLifecycle, HttpTimeout) register: their hooks and handlers, which Ktor keeps internal.

/** HttpPlainTextConfig's state (Ktor keeps its charset sets internal). */
class TextPluginConfig {
    @JvmField val charsets: MutableSet<Charset> = mutableSetOf()
    @JvmField val charsetQuality = LinkedHashMap<Charset, Float>()
    /**
     * Decodes a String response whose Content-Type names no charset.
     */
    @JvmField var responseCharsetFallback: Charset = Charsets.UTF_8
}

/** HttpPlainText's orders: 18 charsets by name, 19 (charset, weight) pairs by weight, highest first. */
class CharsetComparator(private val kind: Int) : Comparator<Any?> {
    /**
     * Kind 18 compares charset names in ascending order. Any other kind compares the Pair's Float
     * second component with b before a, so higher weights come first: weights 1.0 and 0.8 sort as
     * 1.0, 0.8. For those kinds, values that are not Pairs with a Float second throw
     * ClassCastException.
     */
    override fun compare(a: Any?, b: Any?): Int = if (kind == 18) (a as Charset).name().compareTo((b as Charset).name())
    else ((b as Pair<*, *>).second as Float).compareTo((a as Pair<*, *>).second as Float)
}

/**
 * Each hook's install adds one interceptor to the client's request pipeline, and the handler it
 * receives is the plugin's code.
 */
object RequestHooks {
    /** RenderRequestHook: the handler may turn a request body into the content sent. */
    @JvmField val RENDER = object : ClientHook<suspend (HttpRequestBuilder, Any) -> OutgoingContent?> {
        override fun install(client: HttpClient, handler: suspend (HttpRequestBuilder, Any) -> OutgoingContent?) {
            // A null from the handler leaves the content as it was, so later Render interceptors
            // still see the original body; a non-null result replaces it.
            client.requestPipeline.intercept(HttpRequestPipeline.Render) { content -> handler(context, content)?.let { proceedWith(it) } }
        }
    }

    /** SetupRequestContext: the handler runs the rest of the request through proceed. */
    @JvmField val REQUEST_HOOK = object : ClientHook<suspend (HttpRequestBuilder, suspend () -> Unit) -> Unit> {
        override fun install(client: HttpClient, handler: suspend (HttpRequestBuilder, suspend () -> Unit) -> Unit) {
            // Runs in the Before phase. The handler receives proceed as a lambda, so every later
            // phase of the request pipeline runs inside the handler's call, and any failure there
            // surfaces inside it.
            client.requestPipeline.intercept(HttpRequestPipeline.Before) { handler(context) { proceed() } }
        }
    }
}

object ResponseHooks {
    /** TransformResponseBodyHook: the handler may turn a raw body into the type asked for. */
    @JvmField val TRANSFORM_BODY = object : ClientHook<suspend (HttpResponse, ByteReadChannel, TypeInfo) -> Any?> {
        override fun install(client: HttpClient, handler: suspend (HttpResponse, ByteReadChannel, TypeInfo) -> Any?) {
            // Only raw channel bodies are offered to the handler. A null result, or a body that is
            // already transformed, leaves the container for the next interceptor.
            client.responsePipeline.intercept(HttpResponsePipeline.Transform) { (info, body) ->
                if (body is ByteReadChannel) handler(context.response, body, info)?.let { proceedWith(HttpResponseContainer(info, it)) }
            }
        }
    }
}

/** HttpPlainText's request side: Accept-Charset unless set, and a String body sent as text in the charset. */
class AcceptCharsetRenderer(private val header: String, private val charset: Charset, cont: Continuation<*>?) :
    suspend (HttpRequestBuilder, Any) -> OutgoingContent? {
    /**
     * An Accept-Charset header the caller set is kept. Non-String bodies, and Strings whose
     * Content-Type is not text/plain, give null, so the body is left as it was. A charset in the
     * Content-Type wins over the plugin's: a String with no type goes out as text/plain with the
     * plugin charset, while one typed text/plain with ISO-8859-1 keeps ISO-8859-1.
     */
    override suspend fun invoke(request: HttpRequestBuilder, content: Any): OutgoingContent? {
        if (request.headers[HttpHeaders.AcceptCharset] == null) request.headers[HttpHeaders.AcceptCharset] = header
        val type = request.contentType()
        if (content !is String || (type != null && !type.match(ContentType.Text.Plain))) return null
        return TextContent(content, (type ?: ContentType.Text.Plain).withCharset(type?.charset() ?: charset))
    }
}

/** HttpPlainText's response side: a body asked for as String is read in its charset, else the fallback. */
class ResponseCharsetFallback(private val fallback: Charset, cont: Continuation<*>?) : suspend (HttpResponse, ByteReadChannel, TypeInfo) -> Any? {
    /**
     * Reads the whole channel into memory before decoding. Any other requested type gives null, so
     * the next transformer handles it. The charset comes from the response's Content-Type,
     * otherwise the fallback.
     */
    override suspend fun invoke(response: HttpResponse, body: ByteReadChannel, info: TypeInfo): Any? =
        if (info.type != String::class) null else String(body.toByteArray(), response.charset() ?: fallback)
}

/**
 * 7: HttpRedirect's Send handler, which follows the Location of a redirected GET or HEAD (never from
 * https to http, dropping Authorization for another host); 8: HttpRequestLifecycle's, which runs the
 * request in its own job, cancelled when the client's engine stops.
 */
class PluginHandler(private val plugin: ClientPluginBuilder<*>, cont: Continuation<*>?, private val kind: Int) : suspend (Any?, Any?) -> Any? {
    /**
     * Kind 7 casts the arguments to the Send hook's pair, and any other kind to the request hook's
     * pair; the wrong pair for the kind throws ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(a: Any?, b: Any?): Any? =
        if (kind == 7) redirect(a as Send.Sender, b as HttpRequestBuilder) else lifecycle(a as HttpRequestBuilder, b as suspend () -> Unit)

    @OptIn(InternalAPI::class)
    private suspend fun redirect(sender: Send.Sender, request: HttpRequestBuilder): HttpClientCall {
        var call = sender.proceed(request)
        if (call.request.method != HttpMethod.Get && call.request.method != HttpMethod.Head) return call
        while (call.response.status.value in REDIRECTS) {
            // A redirect status without a Location ends the chain, returning that redirect
            // response itself.
            val location = call.response.headers[HttpHeaders.Location] ?: return call
            // The event fires for each redirect that has a Location, including one whose target is
            // then refused as a downgrade.
            plugin.client.monitor.raise(HttpResponseRedirectEvent, call.response)
            // Each hop is built from the first request, so its method and headers carry over. The
            // url parameters are cleared so the old query does not merge with the Location's.
            val next = HttpRequestBuilder().takeFromWithExecutionContext(request)
            next.url.parameters.clear()
            next.url.takeFrom(location)
            // Compares the previous hop's protocol with the new one: an https hop that points to
            // http ends the chain and returns the redirect response.
            if (call.request.url.protocol.isSecure() && !next.url.protocol.isSecure()) return call
            // Authority includes the port, so a move from host:443 to host:8443 also drops the
            // header. The check runs on each hop against the previous request.
            if (call.request.url.authority != next.url.authority) next.headers.remove(HttpHeaders.Authorization)
            call = sender.proceed(next)
        }
        return call
    }

    /**
     * Gives each request a job whose parent is the request's execution context, and ties it to the
     * client's job so that stopping the client ends the request.
     */
    private suspend fun lifecycle(request: HttpRequestBuilder, proceed: suspend () -> Unit) {
        val job = Job(request.executionContext)
        // Requires the client's context to hold a Job. A failed client cancels the request job
        // with the same cause; a normally finished client completes it.
        val engineWatch = plugin.client.coroutineContext[Job]!!.invokeOnCompletion { cause ->
            if (cause != null) job.cancel("Engine failed", cause) else job.complete()
        }
        // Disposing the watch when the request job ends keeps finished requests from piling up
        // handlers on the client's job.
        job.invokeOnCompletion { engineWatch.dispose() }
        try {
            RequestContexts.set(request, job)
            proceed()
        } catch (cause: Throwable) {
            // The failure is recorded on the job before it is rethrown, so the complete call in
            // finally then has no effect; on success that call finishes the job.
            job.completeExceptionally(cause)
            throw cause
        } finally {
            job.complete()
        }
    }

    private companion object {
        /**
         * These are the status codes that are followed. 300 and 304 are not among them, so such
         * responses are returned as they are.
         */
        val REDIRECTS = setOf(301, 302, 303, 307, 308)
    }
}

/** HttpTimeout's Send handler: the plugin's timeouts where the request sets none; the request is cancelled after its timeout. */
class TimeoutHandler(private val request: Long?, private val connect: Long?, private val socket: Long?, cont: Continuation<*>?) :
    suspend (Send.Sender, HttpRequestBuilder) -> HttpClientCall {
    /**
     * Timeouts set on the request win, and the plugin's values fill only those left null. With a
     * plugin request timeout of 5000 and none on the request, the request's context is cancelled
     * with HttpRequestTimeoutException 5000 ms after sending starts.
     */
    override suspend fun invoke(sender: Send.Sender, builder: HttpRequestBuilder): HttpClientCall {
        // A fresh config is attached to the request only when the plugin has some timeout, so the
        // engine sees the filled values. Otherwise the config stays local and, with every value
        // null, arms nothing.
        val config = builder.getCapabilityOrNull(HttpTimeoutCapability) ?: HttpTimeoutConfig().also {
            if (request != null || connect != null || socket != null) builder.setCapability(HttpTimeoutCapability, it)
        }
        config.connectTimeoutMillis = config.connectTimeoutMillis ?: connect
        config.socketTimeoutMillis = config.socketTimeoutMillis ?: socket
        config.requestTimeoutMillis = config.requestTimeoutMillis ?: request
        val timeout = config.requestTimeoutMillis
        // A null or infinite request timeout arms no timer.
        if (timeout != null && timeout != HttpTimeoutConfig.INFINITE_TIMEOUT_MS) {
            val context = builder.executionContext
            // The timer runs in the sender's scope and cancels the execution context, not itself.
            // The completion handler below cancels the timer once the request ends, so a finished
            // request is never cancelled late.
            val killer = sender.launch {
                delay(timeout)
                val cause = HttpRequestTimeoutException(builder)
                context.cancel(cause.message!!, cause)
            }
            context.invokeOnCompletion { killer.cancel() }
        }
        return sender.proceed(builder)
    }
}
