/*
 * Exercises PluginAndJsonLambda, a single lambda class whose integer kind selects one of many
 * bodies: Ktor client plugin setups, character predicates, Compose semantics blocks, Json builder
 * actions, a serial descriptor builder and serializer pickers keyed by a type string. Each test
 * builds instances by kind and casts them to the receiver-function type that the consuming API
 * expects. It then checks the effect through that API instead of calling the lambda on its own.
 */
package unnamed

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.SemanticsProperties
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import io.ktor.client.plugins.HttpRedirectConfig
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.plugins.HttpTimeoutCapability
import io.ktor.client.plugins.HttpTimeoutConfig
import io.ktor.client.plugins.api.ClientPluginBuilder
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.client.request.HttpRequestData
import io.ktor.client.request.get
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.headersOf
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.json.JsonElement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import se.synenia.storage.model.appconfig.NoAuthModule
import se.synenia.storage.model.appconfig.NoCmp
import se.synenia.storage.model.appconfig.Statistics
import se.synenia.storage.model.appconfig.UnknownStatisticsModule
import se.synenia.storage.model.startpage.StartPagePartEmpty
import se.synenia.storage.model.startpage.StartPagePartStorageModel
import se.synenia.storage.model.startpage.banner.BannerTargetGone

// Ktor's logger reads android.os.Build on an Android class path, so the tests run in the Android host.
@RunWith(RobolectricTestRunner::class)
@Suppress("UNCHECKED_CAST")
class PluginAndJsonLambdaTest {
    /**
     * Reinterprets the lambda as a plugin body for whatever config type C the plugin is created
     * with; the type argument is erased, so nothing checks that the kind suits that config.
     */
    private fun <C : Any> body(kind: Int) = PluginAndJsonLambda(kind) as ClientPluginBuilder<C>.() -> Unit

    /**
     * The resulting configuration is whatever the kind's builder action sets; kinds 13, 14, 17,
     * 18, 20 and 25 are checked through it below.
     */
    private fun json(kind: Int) = Json(builderAction = PluginAndJsonLambda(kind) as JsonBuilder.() -> Unit)

    @Test
    fun pluginsSetUpPlainTextRedirectLifecycleAndTimeout() = runBlocking {
        // Every request that reaches the mock engine is recorded in order, so the redirect hop and
        // the headers sent can be inspected afterwards.
        val seen = mutableListOf<HttpRequestData>()
        val client = HttpClient(MockEngine { request ->
            seen += request
            // /old answers 302 pointing at /new, /slow answers only after five seconds, and every
            // other path returns one raw byte labelled text/plain without a charset.
            when (request.url.encodedPath) {
                "/old" -> respond("", HttpStatusCode.Found, headersOf(HttpHeaders.Location, "/new"))
                "/slow" -> { delay(5_000); respond("late") }
                else -> respond(byteArrayOf(0xE9.toByte()), headers = headersOf(HttpHeaders.ContentType, "text/plain"))
            }
        }) {
            // With the client's own redirect handling off, the hop to /new can only come from the
            // kind 1 plugin body, so the test proves that body works.
            followRedirects = false
            // Kind 0 configures text handling from TextPluginConfig: the charsets to accept, their
            // quality weights and the charset for bodies that name none.
            install(createClientPlugin("Text", ::TextPluginConfig, body(0))) {
                charsets += listOf(Charsets.UTF_16, Charsets.UTF_8, Charsets.ISO_8859_1, Charsets.US_ASCII)
                // 0.333 appears as q=0.33 in the header. The unweighted charsets come first in the
                // order added, and the weighted ones follow by descending quality.
                charsetQuality[Charsets.ISO_8859_1] = 0.333f
                charsetQuality[Charsets.US_ASCII] = 1f
                responseCharsetFallback = Charsets.ISO_8859_1
            }
            // Kind 1 follows the 302 from /old using HttpRedirectConfig defaults.
            install(createClientPlugin("Redirect", ::HttpRedirectConfig, body(1)))
            // Kind 2 takes no config; its effect is seen in every recorded request's execution
            // context being completed.
            install(createClientPlugin("Lifecycle", body(2)))
            // Kind 3 enforces a 200 ms request timeout, far shorter than the five-second delay on
            // /slow.
            install(createClientPlugin("Timeout", { HttpTimeoutConfig(requestTimeoutMillis = 200) }, body(3)))
        }
        // The body has no charset: it is read in the fallback, ISO-8859-1.
        assertEquals("\u00e9", client.get("http://app.test/old").body<String>())
        // Exactly two requests reach the engine, the original and the redirected one, and neither
        // is repeated.
        assertEquals(listOf("/old", "/new"), seen.map { it.url.encodedPath })
        // The header is read from the redirected request, so the text plugin also sets it on the
        // follow-up.
        assertEquals("UTF-16,UTF-8,US-ASCII;q=1.0,ISO-8859-1;q=0.33", seen[1].headers[HttpHeaders.AcceptCharset])
        assertTrue(seen.all { it.executionContext.isCompleted })
        // The inner runBlocking is needed because assertThrows takes a plain block, not a
        // suspending one.
        assertThrows(HttpRequestTimeoutException::class.java) { runBlocking { client.get("http://app.test/slow") } }
        // The timeout travels on the request as a capability, so the engine sees the configured
        // 200 ms.
        assertEquals(200L, seen.last().getCapabilityOrNull(HttpTimeoutCapability)!!.requestTimeoutMillis)
    }

    @Test
    fun characterTests() {
        // For each kind from 4 to 9, the characters of the sample that the kind's predicate
        // accepts are kept in their original order. Kinds 4 and 5 keep only the dash, kind 6 both
        // cases of t, kinds 7 and 8 the colon, and kind 9 the two digits.
        val accepted = (4..9).map { kind -> "-Tt:09a/".filter { PluginAndJsonLambda(kind).invoke(it) as Boolean } }
        assertEquals(listOf("-", "-", "Tt", ":", ":", "09"), accepted)
    }

    @Test
    fun semanticsOfTheInstructionsScreen() {
        val semantics = SemanticsConfiguration()
        (10..12).forEach { PluginAndJsonLambda(it).invoke(semantics) }
        assertTrue(SemanticsProperties.Heading in semantics)
        assertTrue(semantics[SemanticsProperties.IsTraversalGroup])
        assertEquals(Role.Button, semantics[SemanticsProperties.Role])
    }

    @OptIn(InternalSerializationApi::class)
    @Test
    fun jsonConfigurationAndElementDescriptors() {
        // Each of these kinds ignores unknown keys, so payloads with extra fields still decode.
        listOf(13, 14, 17, 18, 20).forEach { assertTrue(json(it).configuration.ignoreUnknownKeys) }
        assertTrue(json(20).configuration.encodeDefaults)
        // Kind 25 turns explicit nulls off.
        assertFalse(json(25).configuration.explicitNulls)
        // With kind 21, a start page part whose type is quiz decodes to StartPagePartEmpty instead
        // of failing.
        val part = json(21).decodeFromString(PolymorphicSerializer(StartPagePartStorageModel::class), """{"type":"quiz"}""")
        assertTrue(part is StartPagePartEmpty)
        // Kind 25 maps statistics of type x to the UnknownStatisticsModule object; assertSame
        // shows the object itself is returned.
        assertSame(UnknownStatisticsModule, json(25).decodeFromString(PolymorphicSerializer(Statistics::class), """{"type":"x"}"""))

        val element = JsonElement.serializer().descriptor
        // Kind 16 must add the same element names and element descriptors, in the same order, as
        // the library's JsonElement descriptor. Building under the same serial name and SEALED
        // kind makes the two directly comparable.
        val built = buildSerialDescriptor(element.serialName, PolymorphicKind.SEALED,
            builder = PluginAndJsonLambda(16) as ClassSerialDescriptorBuilder.() -> Unit)
        fun names(d: kotlinx.serialization.descriptors.SerialDescriptor) =
            (0 until d.elementsCount).map { d.getElementName(it) to d.getElementDescriptor(it).serialName }
        assertEquals(names(element), names(built))
    }

    @Test
    fun serializerPicks() {
        // The picker's result is reduced to its serial name, or null when the kind returns no
        // strategy.
        fun pick(kind: Int, type: String) = (PluginAndJsonLambda(kind).invoke(type) as DeserializationStrategy<*>?)?.descriptor?.serialName
        val expected = listOf(null, NoAuthModule.serializer(), null, NoCmp.serializer(), UnknownStatisticsModule.serializer(),
            PodcastModel.serializer(), StartPagePartEmpty.serializer(), BannerTargetGone.serializer())
        // For the type Podcast, kinds 19 and 23 return nothing, while each other kind returns its
        // own serializer; kind 27 returns PodcastModel's.
        assertEquals(expected.map { it?.descriptor?.serialName }, listOf(19, 22, 23, 24, 26, 27, 28, 29).map { pick(it, "Podcast") })
        // Kind 27 goes by the type string, so Article gets no serializer.
        assertEquals(null, pick(27, "Article"))
    }
}
