/*
 * Tests ViewBridge, a single class whose constructors and integer kinds make it act as many
 * unrelated adapters. Each test builds it the way one use does and checks the effect through the
 * real Android, RxJava, coroutine or collection objects around it. Robolectric's paused main
 * looper is advanced by hand to run posted and delayed work, and its log capture is read to check
 * messages. Some tests reach into the bridge's owner and delegate fields to set up or inspect its
 * state. The test content API is installed once before any test runs.
 */
package unnamed

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.method.DigitsKeyListener
import android.text.method.TextKeyListener
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.collection.MutableScatterMap
import androidx.collection.mutableObjectListOf
import androidx.emoji2.text.EmojiCompat
import androidx.emoji2.viewsintegration.EmojiEditTextHelper
import androidx.lifecycle.Lifecycle.State
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.fasterxml.jackson.databind.ObjectMapper
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.observers.TestObserver
import io.reactivex.rxjava3.subjects.PublishSubject
import java.time.Duration
import java.util.TreeMap
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.produce
import kotlinx.coroutines.channels.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import se.synenia.media.reader.R
import se.synenia.media.reader.TestContentApi
import se.synenia.media.reader.launchflow.SplashActivity

@RunWith(RobolectricTestRunner::class)
class ViewBridgeTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Advances the paused main looper by the given time and runs everything that falls due, so
     * pager scrolls and delayed retries run in a fixed order.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    /**
     * The messages logged under the tag, in order.
     */
    private fun logged(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    /**
     * An adapter of n blank pages; ViewPager2 requires item views that fill the pager, hence the
     * match-parent layout params.
     */
    private class Items(private val n: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = n
        override fun onCreateViewHolder(parent: ViewGroup, type: Int) =
            object : RecyclerView.ViewHolder(View(parent.context).apply { layoutParams = ViewGroup.LayoutParams(-1, -1) }) {}
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
    }

    @Test
    fun pagerFollowsViewPagerAndForwardsScrollingUntilRemoved() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val pager = ViewPager2(activity).apply { adapter = Items(3) }
        activity.setContentView(pager)
        // Lets the pager lay out before it is driven.
        idle()
        val scrolled = mutableListOf<Int>()
        val bridge = ViewBridge(pager, 0)
        bridge.addPageChangeListener(object : PageChangeListenerHelper {
            override fun onPageScrolled(position: Int, positionOffset: Float) { scrolled += position }
        })
        // A smooth scroll to page 2; the second of idle time lets it finish, and the last scroll
        // callback then reports position 2.
        bridge.setCurrentItem2(2)
        idle(1000)
        assertTrue(bridge.hasItems() && !bridge.isEmpty() && bridge.getCount() == 3 && bridge.getCurrentItem2() == 2 && scrolled.last() == 2)
        // After removal, no scroll events reach the listener, even though the pager moves back to
        // 0.
        bridge.removePageChangeListener()
        scrolled.clear()
        pager.setCurrentItem(0, false)
        idle(1000)
        assertEquals(emptyList<Int>(), scrolled)

        val none = ViewBridge(ViewPager2(app), 0)
        val empty = ViewBridge(ViewPager2(app).apply { adapter = Items(0) }, 0)
        // With no adapter there are no items, the pager is not empty and the count is 0. An
        // adapter with zero items counts as empty.
        assertEquals(listOf(false, false, 0, false, true), listOf(none.hasItems(), none.isEmpty(), none.getCount(), empty.hasItems(), empty.isEmpty()))
    }

    @Test
    fun dataSourceFactoryAndRequestBody() {
        val upstream = object : ComponentFactory {}
        val provider = object : DataSourceProvider { override fun createDataSourceFactory() = upstream }
        // Kind 0 with a module holder and provider builds a component that carries the application
        // context and the provider's factory.
        val made = ViewBridge(0, ModuleHolder(ContextModule(app)), provider).createDataSourceFactory() as ContextComponent
        val json = ContentType("application/json")
        // The converter form writes the map with Jackson and wraps the bytes with the given
        // content-type instance.
        val body = ViewBridge(0, ObjectMapper().writer(), json).convert(mapOf("id" to 7)) as ByteArrayBody
        assertTrue(made.context === app && made.upstream === upstream && body.contentType === json)
        // The body's bytes are read up to its size.
        assertEquals("{\"id\":7}", String(body.bytes, 0, body.size))
    }

    @Test
    fun methodDescriptorsByJvmSignature() {
        val table = SignatureTable()
        // Records descriptors for methods of java/util/Map into the table. Each entry is keyed by
        // class, dot, method name and JVM descriptor.
        val bridge = ViewBridge(table, "java/util/Map")
        val notNull = TypeQualifier(mapOf(0 to "NOT_NULL"))
        // Each call to parameter or returns adds one slot, with an optional qualifier.
        bridge.recordMethodDescriptor({ it.parameter("java/lang/Object", notNull); it.parameter("I"); it.returns("java/lang/String", notNull) }, "get")
        bridge.recordMethodDescriptor({ it.parameter("Z") }, "clear")
        val get = table.entries.getValue("java/util/Map.get(Ljava/lang/Object;I)Ljava/lang/String;")
        assertSame(notNull, get.returnTypeInfo)
        // The unqualified int parameter leaves a null slot, so parametersInfo stays aligned with
        // parameter positions.
        assertEquals(listOf(notNull, null), get.parametersInfo)
        // Without a returns call, the descriptor ends in V and the return info is null.
        assertNull(table.entries.getValue("java/util/Map.clear(Z)V").returnTypeInfo)
    }

    @Test
    fun emojiEditTextWrapsOnceAndFollowsTheAttribute() {
        // EmojiCompat gets a config whose loader does nothing, so the helper has an instance to
        // work with. It is reset to null at the end, so later tests do not see it.
        EmojiCompat.reset(object : EmojiCompat.Config({ }) {})
        val edit = EditText(app)
        val bridge = ViewBridge(edit)
        val digits = DigitsKeyListener.getInstance("0123")
        val wrapped = bridge.wrapKeyListener(TextKeyListener.getInstance())
        // Digit listeners and null pass through unchanged, while a text listener is wrapped.
        assertTrue(bridge.wrapKeyListener(digits) === digits && bridge.wrapKeyListener(null) == null && wrapped !== TextKeyListener.getInstance())
        // A listener that is already wrapped is not wrapped again.
        assertSame(wrapped, bridge.wrapKeyListener(wrapped))
        val connection = bridge.onCreateInputConnection(BaseInputConnection(edit, true), EditorInfo())
        // A null connection stays null, and a connection the bridge already produced is returned
        // as it is.
        assertTrue(bridge.onCreateInputConnection(null, EditorInfo()) == null && bridge.onCreateInputConnection(connection, EditorInfo()) === connection)

        val helper = bridge.delegate as EmojiEditTextHelper
        // With the emojiCompatEnabled attribute set to false, the helper is disabled. Passing no
        // attributes turns it back on.
        bridge.initEmojiEnabled(Robolectric.buildAttributeSet().addAttribute(R.attr.emojiCompatEnabled, "false").build(), 0)
        assertFalse(helper.isEnabled)
        bridge.initEmojiEnabled(null, 0)
        assertTrue(helper.isEnabled)
        EmojiCompat.reset(null as EmojiCompat?)
    }

    @Test
    fun ttsHostSettings() {
        val prefs = app.getSharedPreferences("tts", Context.MODE_PRIVATE)
        // Kind 0 keeps the voice through TtsSettings; with nothing stored yet, the default voice
        // given here is returned.
        val host = ViewBridge(0, app, TtsSettings(prefs, "Anna"))
        assertEquals("Anna", host.getSelectedVoice())
        host.setSelectedVoice("Erik")
        // The selection is written to the preferences under the voice key, so it persists.
        assertEquals("Erik" to "Erik", host.getSelectedVoice() to prefs.getString("voice", null))
        // A voice load error is logged at error level, with the voice name as the message.
        host.onVoiceLoadError("Erik")
        assertTrue(ShadowLog.getLogs().any { it.type == Log.ERROR && it.msg == "Erik" })
    }

    /**
     * The lifecycle starts in CREATED, so a manager built for it begins not started.
     */
    private class Owner : LifecycleOwner { override val lifecycle = LifecycleRegistry(this).apply { currentState = State.CREATED } }

    @Test
    fun requestManagersPerLifecycle() {
        val bridge = ViewBridge(object : RequestTreeNode {})
        val lifecycle = Owner().lifecycle
        // The first call creates the manager for this lifecycle. A second call with the same
        // lifecycle returns that same manager, whatever the last flag says.
        val manager = bridge.getRequestManager(app, ImageLoader(), lifecycle, null, false)
        assertSame(manager, bridge.getRequestManager(app, ImageLoader(), lifecycle, null, true))
        assertFalse(manager.started)
        // The manager follows the lifecycle. It starts on STARTED, and on DESTROYED it stops and
        // is dropped from the bridge's map.
        lifecycle.currentState = State.STARTED
        assertTrue(manager.started)
        lifecycle.currentState = State.DESTROYED
        assertFalse(manager.started)
        assertTrue((bridge.owner as Map<*, *>).isEmpty())

        // With the last flag true, a new manager starts at once, even though its lifecycle is only
        // CREATED.
        assertTrue(bridge.getRequestManager(app, ImageLoader(), Owner().lifecycle, null, true).started)
    }

    /**
     * Answers key queries from values. Any queued failure is thrown by the next query, one failure
     * per query.
     */
    class Gservices : ContentProvider() {
        val values = HashMap<String, String>()
        val failures = ArrayDeque<RuntimeException>()
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, where: String?, args: Array<String>?, order: String?): MatrixCursor {
            failures.removeFirstOrNull()?.let { throw it }
            return MatrixCursor(arrayOf("key", "value")).apply { addRow(arrayOf(args!![0], values[args[0]])) }
        }
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, where: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, where: String?, args: Array<String>?) = 0
    }

    @Test
    fun settingsLookupRetriesOnceAndRereadsAfterAChange() {
        val gservices = Robolectric.setupContentProvider(Gservices::class.java, "com.google.android.gsf.gservices")
        gservices.values += listOf("a" to "1", "b" to "2")
        val loader = ViewBridge(app, 0)
        assertEquals("1", loader.lookup("a"))
        gservices.values["a"] = "changed"
        // Values are cached: the changed provider value is not seen until a change is notified on
        // the settings URI.
        assertEquals("1", loader.lookup("a"))
        app.contentResolver.notifyChange(SettingsUris.CONTENT_URI, null)
        assertEquals("changed", loader.lookup("a"))

        // One failure is retried, and the retry reads the value 2.
        gservices.failures += SecurityException("caller")
        assertEquals("2", loader.lookup("b"))
        // Key c fails on both its query and its retry, so it gives up with null. Key d's
        // IllegalStateException also ends in null, and both failures are logged.
        gservices.failures += listOf(SecurityException("first"), SecurityException("again"), IllegalStateException("provider"))
        assertNull(loader.lookup("c") ?: loader.lookup("d"))
        assertEquals(listOf("Unable to read GServices for: c", "Unable to read GServices for: d"), logged("GservicesLoader"))
        // A bridge built with null arguments returns null for the key.
        assertNull(ViewBridge(0, null, null).lookup("a"))
    }

    /**
     * Counts registration attempts and failures; retryDelaySeconds and pendingTriggers come from
     * TriggerRegistrar.
     */
    private class Registrar(host: MeasurementHost) : TriggerRegistrar(host) {
        var registered = 0; var failed = 0
        override fun registerPending() { registered++ }
        override fun onRegistrationFailed() { failed++ }
    }

    /**
     * The host uses the given feature flags, the app id app-1 and a main-looper handler for
     * delayed work.
     */
    private fun host(vararg flags: String) = MeasurementHost(FeatureFlags(flags.toSet()), "app-1", Handler(Looper.getMainLooper()))

    @Test
    fun triggerRetryBacksOffFrom1To64Seconds() {
        val registrar = Registrar(host(FeatureFlags.TRIGGER_RETRY))
        val retry = ViewBridge(0, TriggerUri("t"), registrar)
        val down = RuntimeException("down")
        // The delay doubles from 1 s on each failure, so retry n runs after 1000 * 2^n ms. One
        // millisecond before that the registration has not run; one more millisecond makes it run.
        // For n = 6 the wait is 64000 ms.
        for (retries in 0..6) {
            retry.scheduleRetry(down)
            idle((1000L shl retries) - 1)
            assertEquals(retries, registrar.registered)
            idle(1)
        }
        // A failure beyond the 64 s step schedules nothing more. The count stays 7, the delay is
        // back at 1 s, and the trigger stays pending once per failure, 8 entries in all.
        retry.scheduleRetry(down)
        idle(200_000)
        assertEquals(listOf(7, 1, 8), listOf(registrar.registered, registrar.retryDelaySeconds, registrar.pendingTriggers().size))
        assertTrue(logged("FA").last().startsWith("registerTriggerAsync failed. May try later. App ID, throwable: app-1"))

        // Without the retry flag, a failure is reported at once and nothing is kept pending.
        val off = Registrar(host())
        ViewBridge(0, TriggerUri("t"), off).scheduleRetry(down)
        assertTrue(off.failed == 1 && off.pendingTriggers().isEmpty())
    }

    @Test
    fun analyticsEventsRoutedByOrigin() {
        val seen = mutableListOf<String>()
        // Events whose origin is clx go to the internal forwarder by name alone; other events go
        // to the external one together with their params.
        val internal = object : InternalEventForwarder { override fun forward(params: Bundle, name: String) { seen += "clx:$name" } }
        val external = object : ExternalEventForwarder { override fun forward(params: Bundle, name: String) { seen += "crumb:$name:${params.size()}" } }
        fun event(name: String?, origin: String?) = Bundle().apply {
            putString("name", name)
            if (origin != null) putBundle("params", Bundle().apply { putString("_o", origin) })
        }
        val listener = ViewBridge(0, internal, external)
        // Each event's id is its list position. The unnamed event is dropped, and the event
        // without params is forwarded with an empty bundle.
        listOf(event("_ae", "clx"), event("screen_view", "app"), event("no_params", null), event(null, "clx"))
            .forEachIndexed { id, event -> listener.logAnalyticsEvent(id, event) }
        assertEquals(listOf("clx:_ae", "crumb:screen_view:1", "crumb:no_params:0"), seen)
    }

    @Test
    fun splashThemeAndKeepCondition() {
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(R.style.AppTheme, activity.themeResId)
        var keep = true
        // The condition is read again on every pre-draw, so the third value, true, shows that
        // turning it back on no longer holds drawing.
        ViewBridge(activity).setPreDrawListener { keep }
        val observer = activity.requireViewById<View>(android.R.id.content).viewTreeObserver
        // dispatchOnPreDraw tells whether the draw is cancelled; once let through, the listener is gone
        assertEquals(listOf(true, false, false), listOf(true, false, true).map { keep = it; observer.dispatchOnPreDraw() })
    }

    @Test
    fun stopWorkRunsOnTheExecutor() {
        val stopped = mutableListOf<String>()
        val processor = object : WorkProcessor {
            override fun stopWork(token: WorkGenerationId, reason: Int) = stopped.add("${token.workSpecId}:$reason")
            override fun stopForegroundWork(token: WorkGenerationId, reason: Int) = stopped.add("foreground")
        }
        // The stop goes through the executor, which records queued before running the processor's
        // stopWork with the work spec id and the reason.
        ViewBridge(processor) { stopped += "queued"; it.run() }.enqueueWork(WorkGenerationId("sync"), 3)
        assertEquals(listOf("queued", "sync:3"), stopped)
    }

    @Test
    fun forwardingObserverReplaysLatestToALiveSubscriber() {
        val downstream = TestObserver<Any>()
        val subject = PublishSubject.create<Any>()
        // Kind 14 emits the latest value first on subscribe, then forwards everything that
        // follows, errors included.
        subject.subscribe(ViewBridge(14, downstream, LatestValue("last")))
        subject.onNext("next")
        subject.onError(IllegalStateException("gone"))
        downstream.assertValues("last", "next").assertError(IllegalStateException::class.java)
        val late = TestObserver<Any>()
        // Subscribing with an already disposed handle emits nothing, not even the latest value.
        ViewBridge(14, late, LatestValue("last")).onSubscribe(Disposable.disposed())
        late.assertNoValues()
    }

    @Test
    fun channelObserverKeepsFirstHandleAndCloses(): Unit = runBlocking {
        val first = Disposable.empty()
        val second = Disposable.empty()
        val values = produce<Any> {
            val observer = ViewBridge(0, this, AtomicReference<Any?>())
            observer.onSubscribe(first)
            // A second subscription is disposed, and the first one is kept.
            observer.onSubscribe(second)
            // onComplete closes the channel, which ends awaitClose and lets toList return.
            observer.onNext(1); observer.onNext(2); observer.onComplete()
            awaitClose()
        }.toList()
        assertEquals(listOf(1, 2), values)
        assertTrue(second.isDisposed && !first.isDisposed)
        val failure = runCatching {
            // onError closes the channel with that exception, so toList rethrows it.
            produce<Any> { ViewBridge(0, this, AtomicReference<Any?>()).onError(IllegalStateException("broken")); awaitClose() }.toList()
        }.exceptionOrNull()
        assertEquals("broken", failure?.message)
    }

    @Test
    fun multiValueRemovalPassesOnlyAbsentOrEmpty() {
        val bridge = ViewBridge(11)
        val store = bridge.delegate as MutableScatterMap<Any, Any>
        // Stores the value under k when one is given, then removes k, and reports the class of any
        // exception thrown, or null.
        fun remove(value: Any?) = runCatching { if (value != null) store["k"] = value; bridge.removeFromMultiValueMap("k") }.exceptionOrNull()?.javaClass
        // An absent key and an empty list are both removed without error.
        assertNull(remove(null) ?: remove(mutableObjectListOf<Any?>()))
        // A value that is not a list, or a list with content, makes the removal throw; a list
        // holding null throws NullPointerException.
        assertEquals(ClassCastException::class.java, remove("value"))
        assertEquals(ClassCastException::class.java, remove(mutableObjectListOf<Any?>("a")))
        assertEquals(NullPointerException::class.java, remove(mutableObjectListOf<Any?>(null)))
        // The entry is gone afterwards, even though the last removal threw.
        assertTrue(store.isEmpty())
    }

    @Test
    @Suppress("UNCHECKED_CAST")
    fun comparatorsInKeyOrderCode2OrNonNumberUndoes() {
        // Kind 21 keeps script functions in two sorted maps. The owner's functions run in
        // ascending key order, before the delegate's.
        val bridge = ViewBridge(21)
        val calls = mutableListOf<Int>()
        // Records the key, sets k<key> on the event params and returns the given result.
        fun edit(key: Int, result: Any?) = ScriptFunction { _, args ->
            calls += key
            (args.single() as EventWrapper).event.state.params["k$key"] = true
            result
        }
        val edits = bridge.owner as TreeMap<Int, Any?>
        edits[5] = edit(5, NumericValue(7.9))
        edits[3] = edit(3, "not a number")
        edits[2] = edit(2, NumericValue(2.0))
        (bridge.delegate as TreeMap<Int, Any?>)[1] = edit(9, NumericValue(2.0))
        val event = EventContext(EventState("purchase", hashMapOf()))
        bridge.evaluateComparators(EvalScope(), event)
        // The owner runs keys 2, 3 and 5, then the delegate's single function, recorded as 9.
        assertEquals(listOf(2, 3, 5, 9), calls)
        // In the owner map, a result of 2 or a non-number undoes the function's param edit, so k2
        // and k3 are gone while 7.9 keeps k5. The delegate's 2.0 is not undone, so k9 stays.
        assertEquals(setOf("k5", "k9"), event.state.params.keys)
    }

    @Test
    fun trackerConfigKnownNamesElseWarns() {
        val monitor = AnalyticsContext.Monitor()
        val bridge = ViewBridge(AnalyticsContext(monitor))
        val config = bridge.delegate as TrackerConfig
        // Names are matched with their ga_ prefix; each value stored here is the name without that
        // prefix.
        listOf("ga_appName", "ga_appVersion", "ga_logLevel").forEach { bridge.setStringConfig(it, it.drop(3)) }
        bridge.setIntConfig(30, "ga_dispatchPeriod")
        bridge.setBoolConfig("ga_dryRun", false)
        // dryRun false is stored as 0, and true as 1.
        assertEquals(listOf("appName", "appVersion", "logLevel", 30, 0), listOf(config.appName, config.appVersion, config.logLevel, config.dispatchPeriod, config.dryRun))
        bridge.setBoolConfig("ga_dryRun", true)
        assertEquals(1, config.dryRun)
        // Before the monitor is initialized, an unrecognized int name throws. Once it is
        // initialized, an unrecognized string name is only logged under GAv4.
        assertThrows(IllegalArgumentException::class.java) { bridge.setIntConfig(1, "ga_sessionTimeout") }
        monitor.initialized = true
        bridge.setStringConfig("ga_trackingId", "UA-1")
        assertEquals(listOf("String xml configuration name not recognized: ga_trackingId"), logged("GAv4"))
    }

    @Test
    fun goalRowText() {
        val variable = GoalVariable("x3").apply { for (i in 0 until 9) weights[i] = i.toFloat() }
        // Kind 13 prints the nine weights in brackets, separated by spaces, then the variable.
        // With no variable it prints empty brackets and null.
        assertEquals("[ 0.0 1.0 2.0 3.0 4.0 5.0 6.0 7.0 8.0 ] x3", ViewBridge(13, variable, null).toString())
        assertEquals("[ ] null", ViewBridge(13, null, null).toString())
    }

    private class Aware(val seen: MutableList<Any>) : ModifierNode(), PositionAwareNode {
        override fun onPositioned(coordinates: Any) { seen += coordinates }
    }

    @Test
    fun positionedDispatchDownTheTree() {
        val seen = mutableListOf<Any>()
        // The same bit is set in both kinds and aggregateKinds of each aware node.
        fun aware(name: String) = Aware(seen).apply { kinds = 0x100; aggregateKinds = 0x100; coordinator = name }
        val delegating = DelegatingNode().apply {
            kinds = 0x100; aggregateKinds = 0x100
            // Delegates are reached through the delegating node and visited from the end of their
            // chain back, as the expected order d3, d1 shows.
            firstDelegate = aware("d1").apply { next = ModifierNode().apply { next = aware("d3") } }
            next = ModifierNode().apply { next = aware("never: no node from here on carries the bit") }
        }
        val root = LayoutTreeNode(aware("head").apply { next = delegating })
        // The unplaced node gets no dispatch, but its child still does.
        val unplaced = LayoutTreeNode(aware("unplaced")).apply { placed = false }
        val nodes = listOf(root, LayoutTreeNode(aware("child")), unplaced, LayoutTreeNode(aware("grandchild")))
        root.children().add(nodes[1]); root.children().add(unplaced); unplaced.children().add(nodes[3])
        nodes.forEach { it.needsPositionDispatch = true }
        ViewBridge.dispatchNodeUpdate(root)
        assertEquals(listOf<Any>("head", "d3", "d1", "child", "grandchild"), seen)
        // The flag is cleared on every node, the unplaced one included.
        assertTrue(nodes.none { it.needsPositionDispatch })
    }

    companion object {
        /**
         * Installs the test content API once for the whole class, before any test runs.
         */
        @JvmStatic @BeforeClass fun startServer() = TestContentApi.install()
    }
}
