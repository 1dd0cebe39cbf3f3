/*
 * Most types here only carry values or declare one method for other code to implement. The
 * computing parts are few: the two Ktor handlers forward a pipeline step to their component, the
 * packed-long helpers split a Compose size or offset into two floats, StringHelpers trims a string
 * by counts, and MediaBundles converts an audio item to and from JSON in a bundle.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.webkit.WebView
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpResponse
import io.ktor.util.StringValuesBuilder
import io.ktor.util.pipeline.PipelineContext
import java.io.FilterOutputStream
import java.io.OutputStream
import kotlin.coroutines.Continuation
import kotlin.math.abs
import kotlin.math.min
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import org.chromium.support_lib_boundary.DropDataContentProviderBoundaryInterface
import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface
import se.synenia.media.reader.usermanager.UserManager
import se.synenia.prenly.domain.model.Issue
import se.synenia.prenly.domain.model.net.ApiError
import se.synenia.prenlyapi.api.PrenlyRestApiImpl
import se.synenia.prenlyapi.api.model.IssueTO
import se.synenia.storage.model.appconfig.StartPageData

// The pieces ModelHelper, DispatchingLambda and ArgBoundFunction are written against: library
// internals (kotlin-reflect, okio, Firebase components, androidx.webkit, Compose geometry, Ktor
// hooks and headers) as the smallest classes that do the work, and the app's config results, API
// errors, media-session bundles, banners, home page components and Koin module.

// Ktor client hooks: kind 1 runs its handler on each request before it is sent, the others on each response received.
interface PipelineHook { fun attach(client: HttpClient, component: ClientComponent) }
interface ClientComponent
fun interface PrimaryComponent : ClientComponent { suspend fun onRequest(request: HttpRequestBuilder) }
fun interface SecondaryComponent : ClientComponent { suspend fun onResponse(response: HttpResponse) }

class PrimaryEventHandler(private val handler: PrimaryComponent, cont: Continuation<*>?, kind: Int) :
    suspend (PipelineContext<Any, HttpRequestBuilder>, Any) -> Unit {
    /**
     * The component receives context.context, the request builder being sent, not the pipeline
     * subject.
     */
    override suspend fun invoke(context: PipelineContext<Any, HttpRequestBuilder>, subject: Any) = handler.onRequest(context.context)
}

class SecondaryEventHandler(private val handler: SecondaryComponent, cont: Continuation<*>?, kind: Int) :
    suspend (PipelineContext<HttpResponse, Unit>, HttpResponse) -> Unit {
    /**
     * Here the response comes from the pipeline subject, and the context is not read.
     */
    override suspend fun invoke(context: PipelineContext<HttpResponse, Unit>, response: HttpResponse) = handler.onResponse(response)
}

// kotlin-reflect: declaration filter, JVM type descriptors, modality, flexible types.
interface DeclarationFilter { fun accept(classDescriptor: ClassDeclaration, function: FunctionDeclaration): Boolean }
interface ClassDeclaration
interface FunctionDeclaration

sealed class TypeDescriptor
/**
 * Descriptors nest: an int[][] is an array descriptor around an array descriptor around the INT
 * primitive, which in JVM descriptor text reads "[[I".
 */
class ArrayTypeDescriptor(@JvmField val elementType: TypeDescriptor) : TypeDescriptor()
class PrimitiveTypeDescriptor(@JvmField val primitiveType: PrimitiveType?) : TypeDescriptor()
class ObjectTypeDescriptor(@JvmField val internalName: String) : TypeDescriptor()

enum class PrimitiveType(val desc: String) {
    /**
     * Each desc is the one-letter JVM descriptor of the type; LONG is J because L starts an object
     * descriptor such as "Ljava/lang/String;".
     */
    BOOLEAN("Z"), CHAR("C"), BYTE("B"), SHORT("S"), INT("I"), FLOAT("F"), LONG("J"), DOUBLE("D")
}

enum class ModalityKind { FINAL, OPEN, ABSTRACT, SEALED }

object ModalityMappings {
    /**
     * The index is a constant's ordinal and the value that ordinal plus one, so FINAL maps to 1
     * and SEALED to 4, and a switch on this table uses those numbers as case labels.
     */
    @JvmField val `$SwitchMap$unnamed$ModalityKind` = IntArray(ModalityKind.entries.size) { it + 1 }
}

interface FlexibleTypeCreator {
    fun createFlexibleType(proto: TypeProto, str: String, lowerBound: SimpleTypeValue, upperBound: SimpleTypeValue): KotlinTypeValue
}
fun interface TypeProto { fun hasExtension(extension: Any): Boolean }
abstract class KotlinTypeValue
open class SimpleTypeValue(private val name: String) : KotlinTypeValue() { override fun toString() = name }
/**
 * Raw and flexible values are data classes: two with equal bounds are equal, though a raw and a
 * flexible value with the same bounds never are.
 */
data class RawTypeValue(val lowerBound: SimpleTypeValue, val upperBound: SimpleTypeValue) : KotlinTypeValue()
data class FlexibleTypeValue(val lowerBound: SimpleTypeValue, val upperBound: SimpleTypeValue) : KotlinTypeValue()
data class ErrorTypeValue(val kind: ErrorTypeKind, val arguments: List<String>) : KotlinTypeValue()
enum class ErrorTypeKind { ERROR_FLEXIBLE_TYPE }
object FlexibleTypes { @JvmStatic fun createFlexible(lower: SimpleTypeValue, upper: SimpleTypeValue) = FlexibleTypeValue(lower, upper) }
/**
 * The vararg arguments are copied into a list, so ErrorTypeValue equality compares them by
 * content.
 */
object ErrorTypes { @JvmStatic fun createErrorType(kind: ErrorTypeKind, vararg arguments: String) = ErrorTypeValue(kind, arguments.toList()) }
/**
 * A fresh Object, equal only to itself, so it works as a unique key for hasExtension.
 */
object JvmExtensions { @JvmField val RAW_TYPE = Any() }

object StringHelpers {
    /** s without its first start and last end characters. */
    @JvmStatic fun innerSubstring(s: String, start: Int, end: Int, message: String) = s.substring(start, s.length - end)
}

// OkHttp's FileSystem.SYSTEM sink (okio).
class SinkTimeout
/**
 * Every write goes to out through FilterOutputStream; timeout is only carried for whoever reads
 * it.
 */
class OutputSink(kind: Int, out: OutputStream, @JvmField val timeout: SinkTimeout) : FilterOutputStream(out)

// Firebase components: the coroutine dispatcher of the @Background executor.
interface ComponentCreator { fun create(container: DependencyContainer): Any? }
fun interface DependencyContainer { fun get(type: QualifiedType): Any? }
data class QualifiedType(val qualifier: Class<out Annotation>, val type: Class<*>)
/**
 * Runtime retention keeps the annotation visible to reflection, so its class can serve as a
 * qualifier.
 */
@Retention(AnnotationRetention.RUNTIME) annotation class BackgroundExecutorMarker

// androidx.webkit's provider factory for a WebView APK it cannot use.
interface WebViewCreator {
    fun createWebView(webView: WebView): WebViewProviderBoundaryInterface
    fun names(): Array<String>
}
interface DropDataProviderSource { fun getDropDataProvider(): DropDataContentProviderBoundaryInterface }
interface StaticsSource { fun getStatics(): StaticsBoundaryInterface }

interface DensitySource { fun getDensity(context: Context): Float }
interface StoreCleaner { fun clear(store: ClearableStore) }
fun interface ClearableStore { fun clear() }
interface ValueConverter { fun convert(obj: Any?): Any? }
open class ResponsePayload

// Compose geometry as ModelHelper's pill shape uses it (Java cannot call its inline-class members).
interface OutlineFactory { fun createOutline(size: Long, direction: LayoutDirection, density: Density): ShapeOutline }
abstract class ShapeOutline
data class RoundedShapeOutline(val roundRect: RoundedBounds) : ShapeOutline()
data class RoundedBounds(
    val left: Float, val top: Float, val right: Float, val bottom: Float,
    val topLeft: Long, val topRight: Long, val bottomRight: Long, val bottomLeft: Long,
)

/**
 * A packed Compose value keeps its first float in the high 32 bits and its second in the low 32;
 * these read the bits back as floats, not as integers.
 */
private fun Long.high() = Float.fromBits((this ushr 32).toInt())
private fun Long.low() = Float.fromBits(toInt())

/**
 * The smaller side by magnitude: width 100 and height -40 give 40.
 */
object SizeMath { @JvmStatic fun minDimension(size: Long) = min(abs(size.high()), abs(size.low())) }
object RectMath {
    /**
     * Offset (10, 20) and size (100, 40) give left 10, top 20, right 110 and bottom 60.
     */
    @JvmStatic fun fromOffsetAndSize(offset: Long, size: Long) =
        Rect(offset.high(), offset.low(), offset.high() + size.high(), offset.low() + size.low())
}

// The app config as the home page reads it.
class AppConfig(
    @JvmField val startPageType: String?, @JvmField val startPageData: StartPageData?,
    @JvmField val homePageId: String?, @JvmField val startPageSettings: String?,
)
sealed class AppConfigResult
/**
 * A loaded result can also carry an error; cached and complete are passed through as given.
 */
class AppConfigLoaded(@JvmField val config: AppConfig, @JvmField val error: Throwable?, @JvmField val cached: Boolean,
                      @JvmField val complete: Boolean) : AppConfigResult()
class AppConfigFailed(@JvmField val error: Throwable?, @JvmField val cached: Boolean) : AppConfigResult()

/** The answer of an API call that returns nothing. */
object EmptyResult

/**
 * Only the message is kept, which is null when the throwable has none.
 */
object ApiErrors { @JvmStatic fun fromThrowable(error: Throwable) = ApiError(error.message) }

/**
 * Copies title id, issue id, name and publication date field by field; nothing else of IssueTO is
 * read.
 */
object IssueMapper { @JvmStatic fun toIssue(issue: IssueTO) = Issue(issue.titleId, issue.issueId, issue.name, issue.publicationDate) }

/** The audio item a media session's queue item or metadata carries, as JSON under "audio_item". */
object MediaBundles {
    const val AUDIO_ITEM = "audio_item"

    @JvmStatic fun readItem(bundle: Bundle): AudioItem? = try {
        // A bundle without the key gives null before any decoding; malformed JSON also gives null.
        bundle.getString(AUDIO_ITEM)?.let { Json.decodeFromString(AudioItem.serializer(), it) }
    } catch (e: SerializationException) {
        null
    }

    /** The JSON that readItem reads back from AUDIO_ITEM. */
    @JvmStatic fun writeItem(item: AudioItem): String = Json.encodeToString(AudioItem.serializer(), item)
}

object PlaybackDefaults { @JvmField val EMPTY_QUEUE = ArrayList<QueueEntry>() }

/** A start page banner: its title and where it leads. */
data class BannerItem(val title: String, val destinationUrl: String?)

/** The Prenly API's Koin definitions (org.koin.ksp.generated). */
class ApiKoinModule {
    fun prenlyRestApi(userManager: UserManager) = PrenlyRestApiImpl(userManager)
}

/** A component of the home page, by its id, with its title when it shows one. */
data class HomePageComponent(val componentId: String, val title: String?)

// Ktor headers (ArgBoundFunction kinds 24, 28 and the default).
class HeadersAccumulator(@JvmField val builder: StringValuesBuilder)

object HeaderRules {
    /** Date headers, whose values hold commas: each is passed on by itself. */
    @JvmField val SPLIT_VALUE_HEADERS = setOf("Date", "Expires", "Last-Modified", "If-Modified-Since", "If-Unmodified-Since")
}

/** Formats the app's texts in the locale of the context's configuration. */
class StringResolver(@JvmField val context: Context)

/** A library the app uses, under its license. */
@Serializable
data class LicenseEntry(val name: String, val license: String)
