/*
 * Gathers many unrelated roles in one class. The constructor used fixes kind and fills owner and
 * delegate, and each method casts those two slots to the types its role expects, so a method meant
 * for another role fails at the cast. The roles include a ViewPager2 view, an emoji-aware EditText
 * helper, a per-lifecycle image request cache, text-to-speech settings, tracker configuration,
 * splash-screen theming, work dispatch and a method-signature table, plus an RxJava observer that
 * either forwards to another observer (kind 14) or feeds a coroutine channel. Some methods write
 * back into owner or delegate, such as the page callback and the splash condition, so later calls
 * see what earlier ones stored. The companion walks a layout tree recursively to deliver position
 * callbacks.
 */
package unnamed

import android.content.Context
import android.content.res.Resources
import android.os.Binder
import android.os.Bundle
import android.os.Looper
import android.text.method.KeyListener
import android.text.method.NumberKeyListener
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.Choreographer
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.EditText

import androidx.appcompat.R.styleable as TextViewStyleable
import androidx.collection.MutableObjectList
import androidx.collection.MutableScatterMap
import androidx.compose.runtime.collection.MutableVector
import androidx.emoji2.viewsintegration.EmojiEditTextHelper
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.widget.ViewPager2

import com.fasterxml.jackson.databind.ObjectWriter
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.trySendBlocking

import java.util.Collections
import java.util.Locale
import java.util.TreeMap
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicReference

import se.synenia.media.reader.R.attr as SplashAttrs
import se.synenia.media.reader.launchflow.SplashActivity
import se.synenia.tts.TtsAdapter

/**
 * Shared implementation whose behaviour is selected by [kind]; [owner] and [delegate]
 * hold the objects that the selected kind works on.
 */
class ViewBridge(@JvmField val kind: Int, @JvmField var owner: Any?, @JvmField var delegate: Any?) : PagerAdapterHost, LogSink, Observer<Any>, TtsAdapter, VoiceHost, DataSourceProvider {

    /**
     * True only when the pager has an adapter with at least one item. A missing adapter counts as
     * zero items, so it gives false, as does a count of 0.
     */
    override fun hasItems(): Boolean {
        val c =  delegate as ViewPager2
        val adapter = c.getAdapter()
        return !(if (adapter != null) adapter.getItemCount() else 0).let { n -> n <= 0 }
    }

    /**
     * The callback is kept in owner so removePageChangeListener can unregister that same instance.
     * A second call overwrites the stored reference, so only the latest callback can be removed
     * through this object.
     */
    override fun addPageChangeListener(listener: PageChangeListenerHelper) {
        val callback = PageChangeCallback( listener, 2)
        owner = callback
        val c =  delegate as ViewPager2
        c.registerOnPageChangeCallback(callback)
    }

    /**
     * Pairs the context from the owner's module with the factory from the delegate provider. The
     * delegate's factory must be a ComponentFactory or the cast fails.
     */
    override fun createDataSourceFactory(): Any? {
        val module = (owner as ModuleHolder).module as ContextModule
        val context = module.context
        val dsf = (delegate as DataSourceProvider).createDataSourceFactory()
        return ContextComponent(context, dsf as ComponentFactory)
    }

    override fun getCurrentItem2(): Int {
        return  delegate.let { (it as ViewPager2).getCurrentItem() }

    }

    /**
     * Builds a signature key from methodName, the parameter descriptors and the return descriptor
     * that block sets on the builder. It then stores qualifiers for the return value and each
     * parameter under that key in the delegate table, replacing any earlier entry with the same
     * key.
     */
    fun recordMethodDescriptor(block: (MethodSignatureBuilder) -> Unit, methodName: String) {
        val s = (delegate as SignatureTable).entries
        val builder = MethodSignatureBuilder( methodName, this)
        // block must set returnType and any parameters on the builder before the fields below are
        // read.
        block(builder)

        val ownerPath = owner as String
        val params = builder.parameters
        val parameterTypes = params.map { pair -> pair.first as String }
        val descriptor = (builder.returnType.first) as String
        // One-character return descriptors are used as they stand, and longer ones pass through
        // TextWrapping.wrap together with "L".
        val returnPart = if (descriptor.length > 1) TextWrapping.wrap( 59.toChar(), "L", descriptor) else descriptor
        // Parameter descriptors are joined with no separator. For methodName "get" with parameters
        // "I" and "J" and return "V", this gives get(IJ)V.
        val signature = "${methodName}(${parameterTypes.joinToString("", transform = TextTransforms.PLAIN)})$returnPart"

        // With owner "Foo" the stored key becomes Foo.get(IJ)V.
        val qualified = ownerPath + "." + signature
        // The qualifier list keeps the parameter order, so index i describes parameter i.
        val info = MethodSignatureInfo((builder.returnType.second) as TypeQualifier?, params.map { pair -> pair.second as TypeQualifier? })
        s.put(qualified, info)
    }

    /**
     * Serializes value with the owner ObjectWriter and wraps the whole byte array, with the
     * delegate content type, in a body whose length equals the array size.
     */
    override fun convert(value: Any?): Any? {
        val contentType = delegate as ContentType
        val bytes = (owner as ObjectWriter).writeValueAsBytes(value)
        val size = bytes.size
        // Offset 0 with a count equal to the array length always spans exactly the array.
        ByteRanges.checkOffsetAndCount(bytes.size, 0, size)
        return ByteArrayBody(contentType, size, bytes)
    }

    /**
     * Number key listeners are returned unchanged. Every other listener, including null, goes
     * through the emoji helper, which may wrap it.
     */
    fun wrapKeyListener(listener: KeyListener?): KeyListener? {
        if (listener !is NumberKeyListener) {
            return (delegate as EmojiEditTextHelper).getKeyListener(listener)
        } else {
            return listener
        }
    }

    /**
     * Every page change made here is animated.
     */
    override fun setCurrentItem2(i: Int) {
        val k = delegate as ViewPager2
        k.setCurrentItem(i, true)
    }

    /**
     * The message is passed as the single element of the argument array.
     */
    override fun debugLog(message: String) {
        LogFacade.tree.javaClass
        val objArr = arrayOf<Any?>( message)
        LogOutput.debug(objArr)

    }

    /**
     * Only stores the callback in the TTS settings; nothing is run here.
     */
    override fun downloadExpansionFile(callback: Runnable?) {
        ((delegate as TtsSettings)).downloadCallback = callback
    }

    /**
     * Must be called on the main thread. One manager is cached per lifecycle in the owner map, and
     * the removal listener lets that entry be dropped later. When isParentVisible is true the new
     * manager is started at once; a cached manager is returned without restarting it.
     */
    fun getRequestManager(context: Context?, glide: ImageLoader, lifecycle: Lifecycle, childFragmentManager: FragmentManager?, isParentVisible: Boolean): ImageRequestManager {
        ThreadChecks.assertMainThread()
        ThreadChecks.assertMainThread()
        // owner is the HashMap created by the RequestTreeNode constructor, keyed by Lifecycle.
        val cache = owner as HashMap<Any?, Any?>
        val existing = cache.get( lifecycle) as ImageRequestManager?
        if (existing == null) {
            // The same adapter instance is given to the new manager and to the removal listener,
            // so both follow one lifecycle.
            val glideLifecycle = LifecycleAdapter( lifecycle)
            val treeNode = ChildRequestTreeNode( this, childFragmentManager)
            val requestManager = ImageRequestManager(glide, glideLifecycle, treeNode, context)
            cache.put(lifecycle, requestManager)
            glideLifecycle.addListener(LifecycleRemovalListener( this, lifecycle))
            if (isParentVisible) {
                requestManager.onStart()
            }
            return requestManager
        } else {
            return existing
        }
    }

    /**
     * Returns null when owner has no context, when the read check on the context fails, or when
     * the task throws IllegalStateException, SecurityException or NullPointerException. Each
     * caught failure is logged together with the key.
     */
    override fun lookup(key: String?): Any? {
        val context = owner as Context?
        if (context != null && GservicesAccess.canRead(context)) {
            val failure: RuntimeException = try {
                // The task gets this bridge as its loader and the key before it runs.
                val task = KeyedTask(26, false)
                var result: Any? = task
                task.loader = this
                task.key = key
                try {
                    // A SecurityException from this first attempt causes one retry. A failure in
                    // the retry reaches the outer catches.
                    result = task.execute()
                } catch (e: SecurityException) {
                    // retry with the caller's identity cleared
                    val identity = Binder.clearCallingIdentity()
                    try {
                        result = task.execute()
                    } finally {
                        // Restored in finally so the cleared identity never outlives the retry,
                        // even when the retry throws.
                        Binder.restoreCallingIdentity(identity)
                    }
                }
                // The task's result is returned as a nullable string.
                return result as String?
            } catch (e: IllegalStateException) {
                e
            } catch (e: SecurityException) {
                e
            } catch (e: NullPointerException) {
                e
            }
            Log.e("GservicesLoader", "Unable to read GServices for: " + key, failure)
        }
        return null
    }

    override fun getAcapelaVoicePath(): String? {
        return null
    }

    /**
     * owner holds a Context only when this object was built through the Context constructor or one
     * of the generic ones.
     */
    override fun getContext(): Context? {
        val c = owner as Context?
        return c
    }

    /**
     * Gives the same count that hasItems tests, using 0 for a missing adapter.
     */
    override fun getCount(): Int {
        return  delegate.let { (it as ViewPager2).getAdapter()?.getItemCount() ?: 0 }
    }

    override fun getSelectedTtsPackage(): String? {
        return null
    }

    /**
     * Reads the "voice" preference, falling back to the settings' defaultVoice when the preference
     * has never been written.
     */
    override fun getSelectedVoice(): String? {
        val tce =  delegate as TtsSettings
        return tce.preferences.getString( "voice", tce.defaultVoice)
    }

    /**
     * Pitch and speech rate are both fixed at 1.0, so no setting changes them here.
     */
    override fun getSpeechPitch(): Float {
        return 1.0f
    }

    override fun getSpeechRate(): Float {
        return 1.0f
    }

    /**
     * Reads emojiCompatEnabled from the EditText's attributes, with defStyleRes as the default
     * style. When the attribute is absent, emoji stays enabled.
     */
    fun initEmojiEnabled(attrs: AttributeSet?, defStyleRes: Int) {
        val array = (owner as EditText).context.obtainStyledAttributes( attrs, TextViewStyleable.AppCompatTextView, defStyleRes, 0)
        var enabled = true
        try {
            if (array.hasValue( TextViewStyleable.AppCompatTextView_emojiCompatEnabled)) {
                enabled = array.getBoolean( TextViewStyleable.AppCompatTextView_emojiCompatEnabled, true)
            }
        } finally {
            // Recycled in finally so the TypedArray is released even if reading throws.
            array.recycle()
        }
        setEmojiEnabled(enabled)
    }

    /**
     * Unregisters the callback stored by addPageChangeListener. Without a prior add, owner is null
     * and nothing happens.
     */
    override fun removePageChangeListener() {
        val owner = owner as PageChangeCallback?
        if (owner != null) {
            val c = delegate as ViewPager2
            c.unregisterOnPageChangeCallback(owner)
        }
    }

    override fun hideProgressStatus() {
        return
    }

    /**
     * Passes a non-null connection to the emoji helper, and the connection it returns replaces the
     * original. A null input gives null without touching the helper.
     */
    fun onCreateInputConnection(
        inputConnection: InputConnection?,
        outAttrs: EditorInfo?
    ): InputConnection? {
        var connection = inputConnection
        val c =  delegate as EmojiEditTextHelper
        if (connection != null) {
            // outAttrs must not be null here, or the !! throws.
            connection = c.onCreateInputConnection(connection, outAttrs!!)
        } else {
            connection = null
        }
        return connection
    }

    /**
     * True only when the pager and its adapter both exist and the adapter reports 0 items. A
     * missing adapter gives false here, so isEmpty and hasItems can both be false.
     */
    override fun isEmpty(): Boolean {
        val c = delegate as ViewPager2?
        if (c != null) {
            val adapter = c.getAdapter()
            if (adapter != null && adapter.getItemCount() == 0) {
                return true
            }
        }
        return false
    }

    /**
     * Must run on the worker thread, which checkOnWorkerThread verifies first. If the retry flag
     * is off, the failure is reported and nothing is retried. Otherwise the trigger in owner is
     * queued again and a retry is scheduled after retryDelaySeconds, unless the delay has grown
     * past 64.
     */
    fun scheduleRetry(throwable: Throwable) {
        val delegate: TriggerRegistrar = delegate as TriggerRegistrar
        delegate.checkOnWorkerThread()
        delegate.registering = false
        val host = delegate.host as MeasurementHost
        val flags = host.flags
        val flag = FeatureFlags.TRIGGER_RETRY
        if (!flags.isEnabled(null, flag)) {
            delegate.onRegistrationFailed()
            delegate.logs().errorLog.report(throwable, "registerTriggerAsync failed with throwable")
            return
        }
        // Queued before the delay check, so the trigger stays pending even on the branch that
        // stops retrying.
        delegate.pendingTriggers().add(owner as TriggerUri)
        // Starting from 1, successive failures schedule retries after 1, 2, 4, 8, 16, 32 and 64
        // seconds. The delay then reads 128, so the next failure resets it to 1 and only logs a
        // warning, without scheduling.
        if (delegate.retryDelaySeconds > 64) {
            delegate.retryDelaySeconds = 1
            delegate.logs().warningLog.reportTwo("registerTriggerAsync failed. May try later. App ID, throwable", LogValue.wrap(host.identity().appId()), LogValue.wrap(throwable.toString()))
        } else {
            delegate.logs().warningLog.reportThree("registerTriggerAsync failed. App ID, delay in seconds, throwable", LogValue.wrap(host.identity().appId()), LogValue.wrap(delegate.retryDelaySeconds.toString()), LogValue.wrap(throwable.toString()))
            val timeInSeconds = delegate.retryDelaySeconds
            // One RetryTask is created on first need and reused for all later schedules.
            if (delegate.retryTask == null) {
                delegate.retryTask = RetryTask( delegate, host, 0)
            }
            // Seconds become milliseconds; for example, 8 becomes 8000.
            delegate.retryTask!!.schedule((timeInSeconds * 1000).toLong())
            // the delay doubles after every failed attempt
            delegate.retryDelaySeconds = delegate.retryDelaySeconds shl 1
        }
    }

    /**
     * Logs the received event at verbose level when that level is enabled for the tag, then
     * forwards params and name to one of two forwarders. Events without a "name" are only logged.
     */
    fun logAnalyticsEvent(id: Int, bundle: Bundle) {
        val locale = Locale.US
        val message = "Analytics listener received message. ID: " + id + ", Extras: " + bundle

        if (Log.isLoggable("FirebaseCrashlytics", 2)) {
            Log.v("FirebaseCrashlytics", message, null as Throwable?)
        }

        val name = bundle.getString("name")
        if (name != null) {
            // A missing params bundle becomes an empty one, so the "_o" lookup below never reads
            // from null.
            var params = bundle.getBundle("params")
            if (params == null) {
                params = Bundle()
            }
            var forwarder: EventForwarder? = null
            // An "_o" value of "clx" routes to the internal forwarder in owner. Any other value,
            // or none, routes to the external forwarder in delegate, and a null forwarder drops
            // the event.
            if ("clx" == params.getString("_o")) {
                forwarder = owner as InternalEventForwarder?
            } else {
                forwarder = delegate as ExternalEventForwarder?
            }
            if (forwarder != null) {
                forwarder.forward(params, name)
            }
        }
    }

    /**
     * Turns emoji processing on or off in the helper created by the EditText constructor.
     */
    fun setEmojiEnabled(enabled: Boolean) {
        val b = delegate as EmojiEditTextHelper
        b.setEnabled(enabled)
    }

    /**
     * The condition replaces the SplashDefaults held in delegate. The pre-draw listener receives
     * this bridge and the activity's content view.
     */
    fun setPreDrawListener(listener: SplashCondition) {
        delegate = listener
        val vd = (owner as SplashActivity).requireViewById<View>(android.R.id.content)
        val checkAndComplete = SplashPreDrawListener( this, vd, 0)
        vd.getViewTreeObserver().addOnPreDrawListener(checkAndComplete)
    }

    /**
     * Switches the activity to the post-splash theme only when the attribute resolves to a
     * non-zero resource id; otherwise the current theme stays.
     */
    fun applyPostSplashTheme(theme: Resources.Theme, typedValue: TypedValue) {
        if (theme.resolveAttribute( SplashAttrs.postSplashScreenTheme, typedValue, true) && typedValue.resourceId != 0) {
            (owner as SplashActivity).setTheme(typedValue.resourceId)
        }
    }

    /**
     * All lookups share one TypedValue, which applyPostSplashTheme then refills with its own
     * resolveAttribute call.
     */
    fun applySplashTheme() {
        val typedValue = TypedValue()
        val theme = (owner as SplashActivity).theme
        theme.resolveAttribute( SplashAttrs.windowSplashScreenBackground, typedValue, true)
        if (theme.resolveAttribute( SplashAttrs.windowSplashScreenAnimatedIcon, typedValue, true)) {
            theme.getDrawable(typedValue.resourceId)
        }
        theme.resolveAttribute( SplashAttrs.splashScreenIconSize, typedValue, true)
        applyPostSplashTheme(theme, typedValue)
    }

    /**
     * Builds a StartWorkTask for the owner WorkProcessor and hands it to the delegate executor, so
     * this call returns without waiting for the work to start.
     */
    fun enqueueWork(workSpecId: WorkGenerationId, tag: Int) {
        val jobWork = owner as WorkProcessor
        val c = delegate as Executor
        val notInitiated = false
        c.execute( StartWorkTask(jobWork, workSpecId, notInitiated, tag))
    }

    /**
     * Kind 14 passes completion to the wrapped observer. Every other kind closes the owner channel
     * normally, with no cause.
     */
    override fun onComplete() {
        when (kind) {
            14 -> {
                (owner as Observer<Any>).onComplete()
                return
            }
            else -> {
                (owner as ProducerScope<*>).close(null)
            }
        }
    }

    /**
     * Kind 14 forwards the error. Other kinds close the channel with t as its cause.
     */
    override fun onError(t: Throwable) {
        when (kind) {
            14 -> {
                (owner as Observer<Any>).onError(t)
                return
            }
            else -> {
                (owner as ProducerScope<*>).close(t)
            }
        }
    }

    /**
     * For kinds other than 14, the value goes into the channel with trySendBlocking, which blocks
     * the calling thread while the channel cannot accept it. An interrupt while waiting drops the
     * value silently.
     */
    override fun onNext(t: Any) {
        when (kind) {
            14 -> {
                (owner as Observer<Any>).onNext(t)
                return
            }
            else -> {
                try {
                    (owner as ProducerScope<Any>).trySendBlocking(t)
                    return
                } catch (_: InterruptedException) {
                    return
                }
            }
        }
    }

    /**
     * Kind 14 passes the subscription on, then replays the latest value only if one exists and the
     * subscription is still live.
     */
    override fun onSubscribe(disposable: Disposable) {
        when (kind) {
            14 -> {
                val observer = owner as Observer<Any>
                observer.onSubscribe(disposable)
                // replay the latest known value to the new subscriber
                val value = (delegate as LatestValue).value
                if (value != null && !disposable.isDisposed()) {
                    observer.onNext(value)
                }
            }
            else -> {
                // Only the first subscription is kept: the compare-and-set stores it when the slot
                // is empty, and any later one finds the slot filled and is disposed at once.
                val delegate = delegate as AtomicReference<Any?>
                // The swap is retried only while the slot still reads as empty.
                while (!delegate.compareAndSet(null, disposable)) {
                    if (delegate.get() != null) {
                        disposable.dispose()
                        return
                    }
                }
                return
            }
        }
    }

    /**
     * Returns 0 for every utterance id.
     */
    override fun onUnspokenUtterance(utteranceId: String): Long {
        return 0L
    }

    /**
     * Logs the voice name as an error; nothing else reacts to the failure.
     */
    override fun onVoiceLoadError(voice: String) {
        val objArr = arrayOf<Any?>( voice)
        LogFacade.tree.javaClass
        LogOutput.error(objArr)
        return
    }

    /**
     * Removes key from the delegate map. A missing key or a stored empty list ends the call with
     * no further effect, and a value that is not a MutableObjectList throws ClassCastException.
     */
    fun removeFromMultiValueMap(key: Any) {
        val value = (delegate as MutableScatterMap<Any, Any>).remove(key)
        if (value != null) {
            if (value !is MutableObjectList<*>) {
                throw ClassCastException()
            }
            val list = value
            if (list.size > 0) {
                // the stored entry never has the expected value type
                list[0] ?: throw NullPointerException("null cannot be cast to non-null type V of androidx.compose.runtime.collection.MultiValueMap")
                throw ClassCastException()
            }
        }
    }

    /**
     * Calls every primary function in ascending key order, after snapshotting event.state before
     * each call. The state is rolled back when the result maps to code 2 or is not numeric, and
     * kept for any other code. The secondary functions then run in ascending key order on the same
     * wrapped event, with no rollback.
     */
    fun evaluateComparators(scope: EvalScope, event: EventContext) {
        val secondary = delegate as TreeMap<Int, Any?>
        val wrappedEvent = EventWrapper((event))
        val primary = owner as TreeMap<Int, Any?>
        for (key in primary.keys) {
            // A snapshot is taken per call, so each rollback undoes only the function just called.
            val snapshot = (event.state as EventState).clone() as EventState
            val result = (primary.get(key) as ScriptFunction).call(scope, Collections.singletonList(wrappedEvent))
            // A non-numeric result counts as -1 and so also triggers the rollback.
            val code = if (result is NumericValue) ResultCodes.toCode(result.number) else -1
            if (code != 2 && code != -1) {
                continue
            }
            // restore the state captured before the call
            event.state = snapshot
        }
        for (key in secondary.keys) {
            val result = (secondary.get(key) as ScriptFunction).call(scope, Collections.singletonList(wrappedEvent))
            if (result is NumericValue) {
                ResultCodes.toCode(result.number)
            }
        }
    }

    fun setBoolConfig(str: String, value: Boolean) {
        // Only "ga_dryRun" is recognised, stored as 1 or 0. Any other name is reported as a
        // warning after the monitor is checked for initialisation.
        if ("ga_dryRun" == str) {
            (delegate as TrackerConfig).dryRun = if (value) 1 else 0
        } else {
            val monitor = (owner as AnalyticsContext).monitor
            AnalyticsContext.checkInitialized(monitor)
            monitor.warn(str, "Bool xml configuration name not recognized")
        }
    }

    /**
     * Unlike the other setters, the value comes first and the name second. Only
     * "ga_dispatchPeriod" is stored.
     */
    fun setIntConfig(i: Int, str: String) {
        if ("ga_dispatchPeriod" == str) {
            (delegate as TrackerConfig).dispatchPeriod = i
        } else {
            val monitor = (owner as AnalyticsContext).monitor
            AnalyticsContext.checkInitialized(monitor)
            monitor.warn(str, "Int xml configuration name not recognized")
        }
    }

    /**
     * Ignores every progress update.
     */
    override fun setProgressStatus(
        trackName: String?,
        status: Long,
        volume: Long
    ) {
        return
    }

    /**
     * Logs with an empty argument array; str is not stored.
     */
    override fun setSelectedTtsPackage(str: String) {
        val objArr = arrayOf<Any?>()
        LogFacade.tree.javaClass
        LogOutput.debug(objArr)
    }

    override fun setSelectedVoice(str: String) {
        val objArr = arrayOf<Any?>()
        LogFacade.tree.javaClass
        // The choice is written to the "voice" key that getSelectedVoice reads. apply updates the
        // in-memory preferences at once and writes to disk in the background.
        LogOutput.debug(objArr)
        (delegate as TtsSettings).preferences.edit().putString( "voice", (str)).apply()
    }

    /**
     * Recognises exactly "ga_appName", "ga_appVersion" and "ga_logLevel", matched
     * case-sensitively. Every other name goes to the monitor's warning.
     */
    fun setStringConfig(str: String, value: String) {
        val bridge: TrackerConfig
        bridge = delegate as TrackerConfig
        if ("ga_appName" == str) {
            bridge.appName = value
        } else if ("ga_appVersion" == str) {
            bridge.appVersion = value
        } else if ("ga_logLevel" == str) {
            bridge.logLevel = value
        } else {
            val monitor = (owner as AnalyticsContext).monitor
            AnalyticsContext.checkInitialized(monitor)
            monitor.warn(str, "String xml configuration name not recognized")
        }
    }

    /**
     * For kind 13, lists the first nine weights and then the variable itself: weights w0..w8 give
     * "[ w0 w1 ... w8 ] " followed by the variable's own text. A null owner gives "[ ] null".
     * Every other kind uses the default Object text.
     */
    override fun toString(): String {
        if (kind == 13) {
            var obj = "[ "
            val variable = (owner as GoalVariable?)
            if (variable != null) {
                for (i in 0 until 9) {
                    obj = StringBuilder(obj).append((owner as GoalVariable).weights[i]).append(" ").toString()
                }
            }
            return StringBuilder(obj).append("] ").append(owner as GoalVariable?).toString()
        }
        return super.toString()
    }

    /**
     * Takes delegate before owner. The Boolean only tells this overload apart and is ignored.
     */
    constructor(kind: Int, delegate: Any?, owner: Any?, swapped: Boolean) : this(kind, owner, delegate)

    /**
     * Both slots start null, and the Boolean is ignored.
     */
    constructor(kind: Int, marker: Boolean) : this(kind, null, null)

    constructor(delegate: Any?, kind: Int) : this(kind, null, delegate)

    /**
     * Kind 23 keeps the analytics context in owner. delegate holds a fresh TrackerConfig with
     * dispatchPeriod and dryRun at -1, which the config setters overwrite.
     */
    constructor(analytics: AnalyticsContext) : this(23, analytics, newUnitConfig())

    /**
     * The slots come from ownerFor and delegateFor, and kinds they do not list get null in both.
     */
    constructor(kind: Int) : this(kind, ownerFor(kind), delegateFor(kind))

    /**
     * For every kind except 6, a SettingsObserver is registered on SettingsUris.CONTENT_URI,
     * including descendant URIs, and kept in delegate. Kind 6 leaves delegate null.
     */
    constructor(context: Context, kind: Int) : this(kind, context, null) {
        if (kind != 6) {
            val observer = SettingsObserver(null)
            delegate = observer
            context.contentResolver.registerContentObserver(SettingsUris.CONTENT_URI, true, observer)
        }
    }

    /**
     * Kind 9 starts with an empty cache map in owner, which getRequestManager fills per lifecycle.
     */
    constructor(factory: RequestTreeNode) : this(9, HashMap<Any?, Any?>(), factory)

    constructor(processor: WorkProcessor, workTaskExecutor: Executor) : this(20, processor, workTaskExecutor)

    /**
     * The emoji helper is built around the same EditText that owner keeps.
     */
    constructor(editText: EditText) : this(2, editText, EmojiEditTextHelper(editText))

    /**
     * The class name goes in owner and becomes the prefix of every key that recordMethodDescriptor
     * writes.
     */
    constructor(table: SignatureTable, className: String) : this(16, className, table)

    /**
     * delegate holds SplashDefaults(18) until setPreDrawListener replaces it.
     */
    constructor(activity: SplashActivity) : this(17, activity, SplashDefaults(18))

    companion object {
        @JvmField
        var instance: ViewBridge? = null

        private fun newUnitConfig(): TrackerConfig =
            TrackerConfig().apply {
                dispatchPeriod = -1
                dryRun = -1
            }

        // Kind 1 calls Choreographer.getInstance, which throws on a thread without a Looper. The
        // other listed kinds get new empty containers, and kind 11 gets a separate map in each
        // slot.
        private fun ownerFor(kind: Int): Any? = when (kind) {
            1 -> Choreographer.getInstance()
            10 -> AtomicReference<Any?>()
            11 -> MutableScatterMap<Any, Any>()
            12 -> MutableVector<LayoutTreeNode>(16)
            21 -> TreeMap<Int, Any?>()
            else -> null
        }

        // Kind 1 stores the calling thread's Looper. Kind 12 has only an owner, so its delegate is
        // null.
        private fun delegateFor(kind: Int): Any? = when (kind) {
            1 -> Looper.myLooper()
            10 -> CountedState( 0)
            11 -> MutableScatterMap<Any, Any>()
            21 -> TreeMap<Int, Any?>()
            else -> null
        }

        // Delivers position callbacks for one node, then recurses into every child. The node's own
        // chain is visited only when it is idle, has no pending layout or measure, is not
        // deactivated and is placed. Its children are visited either way, and
        // needsPositionDispatch is cleared on every node reached, so recursion depth equals tree
        // depth.
        @JvmStatic
        fun dispatchNodeUpdate(node: LayoutTreeNode) {
            if (node.layoutInfo.state == LayoutState.Idle && !node.isLayoutPending() && !node.isMeasurePending() && !node.isDeactivated && node.isPlaced()) {
                // visit every node carrying kind bit 0x100, including nodes reached through delegation
                val head = node.nodeChain.head as ModifierNode
                // aggregateKinds on the head covers the whole chain, so a clear bit means no node
                // in it needs a callback.
                if ((head.aggregateKinds and 0x100) != 0) {
                    var current: ModifierNode? = head
                    while (current != null) {
                        if ((current.kinds and 0x100) != 0) {
                            var pending: ModifierNode? = current
                            var stack: MutableVector<ModifierNode>? = null
                            while (pending != null) {
                                // 256 equals 0x100, the same bit used to select the node.
                                if (pending is PositionAwareNode) {
                                    pending.onPositioned(NodeLookup.requireCoordinator(pending, 256))
                                } else if ((pending.kinds and 0x100) != 0 && pending is DelegatingNode) {
                                    var child = pending.firstDelegate
                                    var count = 0
                                    while (child != null) {
                                        if ((child.kinds and 0x100) != 0) {
                                            if (++count == 1) {
                                                pending = child
                                            } else {
                                                if (stack == null) {
                                                    stack = MutableVector<ModifierNode>(16)
                                                }
                                                if (pending != null) {
                                                    stack.add(pending)
                                                    pending = null
                                                }
                                                stack.add(child)
                                            }
                                        }
                                        child = child.next
                                    }
                                    // With exactly one match, the loop continues on that child
                                    // without touching the stack; with zero or several, the next
                                    // node comes from the stack.
                                    if (count == 1) {
                                        continue
                                    }
                                }
                                pending = NodeLookup.popNext(stack)
                            }
                        }
                        // The walk stops early once the rest of the chain no longer carries the
                        // bit.
                        if ((current.aggregateKinds and 0x100) == 0) {
                            break
                        }
                        current = current.next
                    }
                }
            }
            // Cleared even when the node's own chain was skipped.
            node.needsPositionDispatch = false
            val children = node.children()
            val items = children
            val count = children.size
            var i = 0

            while (i < count) {
                dispatchNodeUpdate(items[i] as LayoutTreeNode)
                ++i
            }
        }

    }
}
