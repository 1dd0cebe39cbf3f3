/*
 * Gathers small helper types that ViewBridge works through: ViewPager2 scrolling, JVM signature
 * tables, a byte request body, Timber logging, image request managers tied to an androidx
 * Lifecycle, a cached Gservices reader, trigger retries on a worker Handler, a splash pre-draw
 * gate, a WorkManager stop task, event script state and Compose layout nodes. Most are plain
 * holders. The ones with behaviour share state through ViewBridge's owner and delegate fields and
 * through one static cache. In the lifecycle pieces, LifecycleAdapter relays androidx events,
 * ImageRequestManager tracks started from them, and LifecycleRemovalListener drops a cached
 * manager on destroy.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import androidx.compose.runtime.collection.MutableVector
import androidx.core.os.UserManagerCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager2.widget.ViewPager2
import timber.log.Timber
import java.io.OutputStream

// Library internals (internal, package-private or in libraries this build leaves out) with the
// members ViewBridge uses.

/**
 * One interface for several one-method callbacks: the TTS engine's debug log, Retrofit's
 * request-body Converter and the Gservices flag loader.
 */
interface LogSink {
    fun debugLog(message: String)
    fun convert(value: Any?): Any?
    fun lookup(key: String?): Any?
}

// Page indicator over a ViewPager2

/** A page indicator's view of its pager. */
interface PagerAdapterHost {
    fun hasItems(): Boolean
    fun getCount(): Int
    fun isEmpty(): Boolean
    fun getCurrentItem2(): Int
    fun setCurrentItem2(i: Int)
    fun addPageChangeListener(listener: PageChangeListenerHelper)
    fun removePageChangeListener()
}

/** Follows the pager's scrolling. */
interface PageChangeListenerHelper { fun onPageScrolled(position: Int, positionOffset: Float) }

/** ViewPager2 page change callbacks in one class; kind 2 forwards scrolling to a helper. */
class PageChangeCallback(@JvmField val listener: PageChangeListenerHelper, @JvmField val kind: Int) : ViewPager2.OnPageChangeCallback() {
    /**
     * Forwards the page index and fractional offset and drops the pixel offset; e.g. halfway from
     * page 2 to page 3 arrives as (2, 0.5).
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) =
        listener.onPageScrolled(position, positionOffset)
}

// Media data sources (Media3's DataSource.Factory and DefaultDataSource.Factory)

interface DataSourceProvider { fun createDataSourceFactory(): Any? }
class ModuleHolder(@JvmField val module: Any)
class ContextModule(@JvmField val context: Context)
/** An upstream data source factory. */
interface ComponentFactory
/** Data sources that read local media through the context and the rest through the upstream factory. */
class ContextComponent(@JvmField val context: Context, @JvmField val upstream: ComponentFactory)

// kotlin-reflect's SignatureEnhancementBuilder: enhancement info of Java methods by JVM signature

class SignatureTable { @JvmField val entries = LinkedHashMap<String, MethodSignatureInfo>() }

/** One method's JVM parameter and return types with their qualifiers; the return type is void until set. */
class MethodSignatureBuilder(@JvmField val functionName: String, @JvmField val classBuilder: Any) {
    /**
     * Parameters in declaration order, each a JVM type descriptor with an optional qualifier.
     */
    @JvmField val parameters = ArrayList<Pair<String, TypeQualifier?>>()
    /**
     * "V" is the JVM descriptor for void, so a builder that never calls returns describes a void
     * method.
     */
    @JvmField var returnType = Pair<String, TypeQualifier?>("V", null)
    fun parameter(type: String, qualifier: TypeQualifier? = null) { parameters += type to qualifier }
    fun returns(type: String, qualifier: TypeQualifier? = null) { returnType = type to qualifier }
}

/** TypeEnhancementInfo: a nullability qualifier by type position (0 is the type, then its arguments). */
class TypeQualifier(@JvmField val qualifiers: Map<Int, String>)
/**
 * parametersInfo lines up with the parameter list by index.
 */
class MethodSignatureInfo(@JvmField val returnTypeInfo: TypeQualifier?, @JvmField val parametersInfo: List<TypeQualifier?>)

/**
 * One-character names are kept as they are, since primitive descriptors such as "I" or "Z" are
 * single letters; e.g. "java/lang/String" becomes "Ljava/lang/String;".
 */
object TextTransforms {
    /** An internal class name as a descriptor: longer than one character it becomes "L<name>;". */
    @JvmField val PLAIN: (String) -> CharSequence = { if (it.length > 1) TextWrapping.wrap(';', "L", it) else it }
}

/** The string between a prefix and an end character. */
object TextWrapping { @JvmStatic fun wrap(end: Char, prefix: String, s: String): String = prefix + s + end }

// OkHttp's request body over bytes

class ContentType(private val value: String) { override fun toString() = value }

object ByteRanges {
    @JvmStatic fun checkOffsetAndCount(arrayLength: Int, offset: Int, count: Int) {
        // offset or count is negative exactly when either is, since OR keeps the sign bit.
        // Subtracting offset avoids the overflow offset + count could reach. E.g. length 10,
        // offset 8, count 3: 10 - 8 = 2 < 3, so it throws.
        if (offset or count < 0 || offset > arrayLength || arrayLength - offset < count) throw ArrayIndexOutOfBoundsException()
    }
}

class ByteArrayBody(@JvmField val contentType: ContentType, @JvmField val size: Int, @JvmField val bytes: ByteArray) {
    /**
     * Writes the first size bytes in one call; any bytes past size are never sent.
     */
    fun writeTo(out: OutputStream) = out.write(bytes, 0, size)
}

// The TTS engine's host

/** The TTS engine's calls back about voices, speech and progress. */
interface VoiceHost {
    fun onVoiceLoadError(voice: String)
    fun onUnspokenUtterance(utteranceId: String): Long
    fun setProgressStatus(trackName: String?, status: Long, volume: Long)
    fun hideProgressStatus()
}

/** The voice settings the TTS host keeps: the chosen voice in preferences, else the default one. */
class TtsSettings(@JvmField val preferences: SharedPreferences, @JvmField val defaultVoice: String?) {
    @JvmField var downloadCallback: Runnable? = null
}

/** Timber: ViewBridge reads its Forest (a null check) before logging through LogOutput. */
object LogFacade { @JvmField val tree: Timber.Tree = Timber.Forest }

/** Timber's d and e with the call's arguments; each argument is logged, as the calls carry no message. */
object LogOutput {
    /**
     * Builds one %s per argument, space separated, so the arguments ("a", 3) log as "a 3" and a
     * null argument prints as null.
     */
    @JvmStatic fun debug(args: Array<Any?>) = Timber.d(args.joinToString(" ") { "%s" }, *args)
    @JvmStatic fun error(args: Array<Any?>) = Timber.e(args.joinToString(" ") { "%s" }, *args)
}

// Glide's request managers per androidx Lifecycle

/** Glide, which the request managers load images for. */
class ImageLoader

/** Glide's RequestManagerFactory (the managers are built directly). */
interface RequestTreeNode

interface ImageLifecycleListener { fun onStart(); fun onStop(); fun onDestroy() }

/** The child fragments whose request managers sit below one manager. */
class ChildRequestTreeNode(@JvmField val retriever: ViewBridge, @JvmField val childFragmentManager: FragmentManager?)

/** Glide's LifecycleLifecycle: its listeners hear the androidx Lifecycle start, stop and end; a new one hears its state at once. */
class LifecycleAdapter(private val lifecycle: Lifecycle) : DefaultLifecycleObserver {
    /**
     * Insertion-ordered set: listeners hear events in the order they were added, and adding one
     * twice keeps one entry but replays the state to it again.
     */
    private val listeners = LinkedHashSet<ImageLifecycleListener>()
    init { lifecycle.addObserver(this) }

    fun addListener(listener: ImageLifecycleListener) {
        listeners += listener
        // A new listener hears the current state at once: DESTROYED gives onDestroy, STARTED or
        // RESUMED gives onStart, and INITIALIZED or CREATED gives onStop.
        when {
            lifecycle.currentState == Lifecycle.State.DESTROYED -> listener.onDestroy()
            lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) -> listener.onStart()
            else -> listener.onStop()
        }
    }

    fun removeListener(listener: ImageLifecycleListener) { listeners -= listener }
    /**
     * Each event iterates a copy, so a listener may remove itself during dispatch without a
     * ConcurrentModificationException.
     */
    override fun onStart(owner: LifecycleOwner) = listeners.toList().forEach { it.onStart() }
    override fun onStop(owner: LifecycleOwner) = listeners.toList().forEach { it.onStop() }
    override fun onDestroy(owner: LifecycleOwner) {
        listeners.toList().forEach { it.onDestroy() }
        // A destroyed lifecycle sends no further events, so the adapter detaches itself after the
        // last dispatch.
        lifecycle.removeObserver(this)
    }
}

/** Drops a lifecycle's request manager from the retriever's cache once the lifecycle is destroyed. */
class LifecycleRemovalListener(private val retriever: ViewBridge, private val lifecycle: Lifecycle) : ImageLifecycleListener {
    override fun onStart() {}
    override fun onStop() {}
    /**
     * Requires retriever.owner to be a HashMap keyed by Lifecycle; only this lifecycle's entry is
     * removed.
     */
    override fun onDestroy() { (retriever.owner as HashMap<*, *>).remove(lifecycle) }
}

/** Glide's RequestManager: its requests run while it is started. */
class ImageRequestManager(@JvmField val glide: ImageLoader, @JvmField val lifecycle: LifecycleAdapter,
                          @JvmField val treeNode: ChildRequestTreeNode, @JvmField val context: Context?) : ImageLifecycleListener {
    @JvmField var started = false
    /**
     * Registering replays the current state right away, so a manager built on a started lifecycle
     * begins with started true.
     */
    init { lifecycle.addListener(this) }
    override fun onStart() { started = true }
    override fun onStop() { started = false }
    /**
     * Removing itself mid-dispatch works because the adapter iterates a copy of its listeners.
     */
    override fun onDestroy() { started = false; lifecycle.removeListener(this) }
}

object ThreadChecks {
    /**
     * Any thread other than the main looper's gets IllegalStateException with this message.
     */
    @JvmStatic fun assertMainThread() = check(Looper.myLooper() == Looper.getMainLooper()) { "You must call this method on the main thread" }
}

// play-services' Gservices flags

object SettingsUris { @JvmField val CONTENT_URI: Uri = Uri.parse("content://com.google.android.gsf.gservices") }

/** Gservices cannot be read in direct boot, before the user unlocks the device. */
object GservicesAccess { @JvmStatic fun canRead(context: Context) = UserManagerCompat.isUserUnlocked(context) }

/** Lambdas in one class; kind 26 reads the Gservices value of key through its loader's context, kept until Gservices change. */
class KeyedTask(@JvmField val kind: Int, @JvmField val flag: Boolean) {
    /**
     * Both are set after construction and execute needs both; loader.owner must be a Context.
     */
    @JvmField var loader: ViewBridge? = null
    @JvmField var key: String? = null

    /**
     * The lookup, the query and the store all run under the cache lock, so concurrent callers for
     * one key query once. containsKey is used because a key with no row is cached as null and is
     * not queried again until the cache is cleared.
     */
    fun execute(): Any? = synchronized(cache) {
        if (cache.containsKey(key)) return cache[key]
        val resolver = (loader!!.owner as Context).contentResolver
        // The key goes in as the selection argument, and column 1 of the first row is the value;
        // no row gives null.
        val value = resolver.query(SettingsUris.CONTENT_URI, null, null, arrayOf(key), null)
            ?.use { if (it.moveToFirst()) it.getString(1) else null }
        cache[key] = value
        value
    }

    /**
     * One map shared by every KeyedTask, whatever its loader, and cleared by SettingsObserver.
     */
    companion object { internal val cache = HashMap<String?, String?>() }
}

/** Forgets the Gservices values read so far when Gservices change. */
class SettingsObserver(handler: Handler?) : ContentObserver(handler) {
    /**
     * Locks the same map as execute, so a clear never lands in the middle of a lookup.
     */
    override fun onChange(selfChange: Boolean) = synchronized(KeyedTask.cache) { KeyedTask.cache.clear() }
}

// play-services-measurement: trigger registration retries

class TriggerUri(@JvmField val uri: String)

class FeatureFlags(private val enabled: Set<String>) {
    /** Whether the flag is on, for the app or (appId null) for any app. */
    fun isEnabled(appId: String?, flag: String) = flag in enabled
    companion object { const val TRIGGER_RETRY = "trigger_registration_retry" }
}

class AppIdentity(private val appId: String) { fun appId() = appId }

/** The measurement service: its flags, app, logs and worker thread. */
class MeasurementHost(@JvmField val flags: FeatureFlags, appId: String, @JvmField val worker: Handler) {
    @JvmField val logs = MeasurementLogs()
    private val identity = AppIdentity(appId)
    fun identity() = identity
}

class MeasurementLogs {
    @JvmField val errorLog = LogChannel(Log.ERROR)
    @JvmField val warningLog = LogChannel(Log.WARN)

    class LogChannel(private val priority: Int) {
        // report takes its argument before the message, unlike the other two; all three log under
        // tag "FA" at the channel's priority.
        fun report(arg: Any?, message: String) = log(message, arg, null, null)
        fun reportTwo(message: String, a: Any?, b: Any?) = log(message, a, b, null)
        fun reportThree(message: String, a: Any?, b: Any?, c: Any?) = log(message, a, b, c)
        private fun log(message: String, a: Any?, b: Any?, c: Any?) {
            Log.println(priority, "FA", ServiceLogger.formatMessage(true, message, a, b, c))
        }
    }
}

/** A value marked safe to log. */
class LogValue(private val value: Any?) {
    /**
     * A null value prints as "null".
     */
    override fun toString() = value.toString()
    companion object { @JvmStatic fun wrap(value: Any?) = LogValue(value) }
}

/** Registers privacy-sandbox triggers one at a time on the worker thread; failed ones wait in the queue. */
abstract class TriggerRegistrar(@JvmField val host: MeasurementHost) {
    @JvmField var registering = false
    @JvmField var retryDelaySeconds = 1
    @JvmField var retryTask: RetryTask? = null
    /**
     * Triggers in arrival order, handed out as a mutable collection that callers add to and remove
     * from directly.
     */
    private val pending = ArrayDeque<TriggerUri>()

    /**
     * isCurrentThread compares the worker's looper with the calling thread; any other thread gets
     * IllegalStateException.
     */
    fun checkOnWorkerThread() = check(host.worker.looper.isCurrentThread) { "Not on the worker thread" }
    fun logs() = host.logs
    fun pendingTriggers(): MutableCollection<TriggerUri> = pending

    /** Registers the pending triggers (a retry runs it). */
    abstract fun registerPending()
    /** Registration gives up without retrying. */
    abstract fun onRegistrationFailed()
}

/** Runnables in one class; kind 0 registers the pending triggers again after a delay. */
class RetryTask(private val registrar: TriggerRegistrar, private val host: MeasurementHost, @JvmField val kind: Int) : Runnable {
    /**
     * Removing first keeps a single pending run, so a reschedule replaces the old one; e.g.
     * schedule(1000) then schedule(4000) runs once, after 4000 ms.
     */
    fun schedule(delayMillis: Long) {
        host.worker.removeCallbacks(this)
        host.worker.postDelayed(this, delayMillis)
    }
    override fun run() = registrar.registerPending()
}

// Crashlytics' analytics event receivers

interface EventForwarder { fun forward(params: Bundle, name: String) }
/** Receives the events Crashlytics itself logged ("_o" is "clx"). */
interface InternalEventForwarder : EventForwarder
/** Receives the other events, as breadcrumbs. */
interface ExternalEventForwarder : EventForwarder

// core-splashscreen

fun interface SplashCondition { fun shouldKeepOnScreen(): Boolean }

/** Lambdas in one class; kind 18 is the default condition, which never keeps the splash screen. */
class SplashDefaults(@JvmField val kind: Int) : SplashCondition { override fun shouldKeepOnScreen() = false }

/** Holds back drawing the content while the splash condition (the bridge's delegate) holds, then leaves. */
class SplashPreDrawListener(private val bridge: ViewBridge, private val view: View, @JvmField val kind: Int) : ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        // Returning false cancels this frame's draw, and the check repeats at the next pre-draw
        // pass; bridge.delegate must be a SplashCondition.
        if ((bridge.delegate as SplashCondition).shouldKeepOnScreen()) return false
        // Once the condition no longer holds, the listener removes itself, so later frames draw
        // without asking.
        view.viewTreeObserver.removeOnPreDrawListener(this)
        return true
    }
}

// WorkManager

/** StartStopToken: the work a start or stop is about. */
class WorkGenerationId(@JvmField val workSpecId: String)

/** Processor: runs and stops work. */
interface WorkProcessor {
    fun stopWork(token: WorkGenerationId, reason: Int): Boolean
    fun stopForegroundWork(token: WorkGenerationId, reason: Int): Boolean
}

/** StopWorkRunnable: stops the token's work for the reason, in the foreground too if asked. */
class StartWorkTask(private val processor: WorkProcessor, private val token: WorkGenerationId,
                    private val stopInForeground: Boolean, private val reason: Int) : Runnable {
    override fun run() {
        // stopInForeground picks stopForegroundWork over stopWork; exactly one of them is called.
        if (stopInForeground) processor.stopForegroundWork(token, reason) else processor.stopWork(token, reason)
    }
}

/** The latest value seen, which a forwarding observer replays to a new subscriber. */
class LatestValue(@JvmField var value: Any?)

// play-services-measurement's client-side event scripts

open class EvalScope
class EventState(@JvmField var name: String, @JvmField val params: MutableMap<String, Any?>) : Cloneable {
    /**
     * params is copied into a fresh HashMap, so changing the copy's parameters leaves the original
     * alone; the values themselves are shared.
     */
    public override fun clone() = EventState(name, HashMap(params))
}
class EventContext(@JvmField var state: EventState)
/** The event as scripts see it. */
class EventWrapper(@JvmField val event: EventContext)
fun interface ScriptFunction { fun call(scope: EvalScope, args: List<Any?>): Any? }
class NumericValue(@JvmField val number: Double)
/**
 * toLong truncates and maps NaN to 0, and toInt keeps the low 32 bits; e.g. 4294967297.0 gives 1
 * and -1.9 gives -1.
 */
object ResultCodes {
    /** ToInt32: truncated toward zero, modulo 2^32 (NaN is 0). */
    @JvmStatic fun toCode(number: Double) = number.toLong().toInt()
}

/** Google Analytics v4's service context; its monitor warns of config names it does not know. */
class AnalyticsContext(@JvmField val monitor: Monitor) {
    class Monitor {
        /**
         * initialized starts false, so checkInitialized throws IllegalArgumentException until
         * something sets it.
         */
        @JvmField var initialized = false
        fun warn(name: String, message: String) { Log.w("GAv4", "$message: $name") }
    }
    companion object {
        @JvmStatic fun checkInitialized(monitor: Monitor) = require(monitor.initialized) { "Analytics service not initialized" }
    }
}

/** The tracker settings read from XML; -1 marks an unset number. */
class TrackerConfig {
    @JvmField var appName: String? = null
    @JvmField var appVersion: String? = null
    @JvmField var logLevel: String? = null
    /**
     * Both numbers hold -1 until the XML sets them; dryRun is an Int too, so it shares that
     * marker.
     */
    @JvmField var dispatchPeriod = -1
    @JvmField var dryRun = -1
}

/** constraintlayout-core's SolverVariable: a goal row's strength per level. */
class GoalVariable(private val name: String) {
    /**
     * Nine strength levels, all zero at first.
     */
    @JvmField val weights = FloatArray(9)
    override fun toString() = name
}

// compose-ui's layout tree as OnPositionedDispatcher walks it (LayoutNode and Modifier.Node are internal there)

enum class LayoutState { Measuring, LayingOut, Idle }
class LayoutInfo(@JvmField var state: LayoutState)
class NodeChain(@JvmField val head: ModifierNode)

open class ModifierNode {
    /** Kind bits of this node, and of it and every node after it in the chain. */
    @JvmField var kinds = 0
    @JvmField var aggregateKinds = 0
    /**
     * next links the chain from its head, and null ends it.
     */
    @JvmField var next: ModifierNode? = null
    /**
     * Stays null until set, and NodeLookup.requireCoordinator throws IllegalStateException while
     * it is.
     */
    @JvmField var coordinator: Any? = null
}

open class DelegatingNode : ModifierNode() { @JvmField var firstDelegate: ModifierNode? = null }

/** Told its coordinates after each placement (kind bit 0x100). */
interface PositionAwareNode { fun onPositioned(coordinates: Any) }

class LayoutTreeNode(head: ModifierNode) {
    @JvmField val nodeChain = NodeChain(head)
    /**
     * A new node starts Idle and placed, with nothing pending and not deactivated.
     */
    @JvmField val layoutInfo = LayoutInfo(LayoutState.Idle)
    @JvmField var isDeactivated = false
    @JvmField var needsPositionDispatch = false
    @JvmField var layoutPending = false
    @JvmField var measurePending = false
    @JvmField var placed = true
    private val children = MutableVector<LayoutTreeNode>()
    fun isLayoutPending() = layoutPending
    fun isMeasurePending() = measurePending
    fun isPlaced() = placed
    /**
     * Hands out the live vector, so changes through it change this node's children.
     */
    fun children() = children
}

object NodeLookup {
    @JvmStatic fun requireCoordinator(node: ModifierNode, kind: Int): Any = checkNotNull(node.coordinator) { "Required coordinator" }
    /**
     * Pops from the end, so the vector works as a stack; e.g. [a, b] gives b and leaves [a], and
     * null or empty gives null.
     */
    @JvmStatic fun popNext(stack: MutableVector<ModifierNode>?): ModifierNode? =
        if (stack == null || stack.isEmpty()) null else stack.removeAt(stack.size - 1)
}

/** State holders in one class; kind 10 keeps a count. */
class CountedState(@JvmField var count: Int)
