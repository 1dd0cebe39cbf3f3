/*
 * Declares small holders and interfaces that other code fills in or implements. Most only store
 * the values or fields they are given, and their only behaviour is AnimatedIndicator.reset.
 */
package unnamed

import android.app.job.JobParameters
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.support.customtabs.ICustomTabsService
import android.text.Editable
import android.widget.TextView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat

// Library internals (package-private there, or in libraries this build leaves out) with the
// members the unnamed fragments use.

/** androidx.browser CustomTabsClient (its constructor is package-private). */
open class ServiceClient(@JvmField val service: ICustomTabsService, @JvmField val componentName: ComponentName,
                         @JvmField val context: Context)

/** androidx.core JobIntentService.GenericWorkItem. */
interface WorkItem {
    /**
     * The intent that carries this unit of work.
     */
    fun getIntent(): Intent
    /**
     * Reports this unit of work as finished.
     */
    fun complete()
}

/** androidx.core JobIntentService.JobServiceEngineImpl: its lock and the job's parameters. */
class JobServiceHost {
    /**
     * A bare object to synchronize on; it carries no state of its own.
     */
    @JvmField val lock = Any()
    /**
     * Null until assigned.
     */
    @JvmField var jobParameters: JobParameters? = null
}

/** Material LinearIndeterminateDisjointAnimatorDelegate: what its animator listeners change. */
class AnimatedIndicator(@JvmField val spec: Spec, @JvmField val target: IndicatorDrawable) {
    class Spec(@JvmField val indicatorColors: IntArray)
    /**
     * Index into spec.indicatorColors, starting at its first entry.
     */
    @JvmField var colorIndex = 0
    /**
     * Starts false.
     */
    @JvmField var colorChanged = false
    @JvmField var animationCallback: Animatable2Compat.AnimationCallback? = null
    /**
     * Null until an animator is assigned, and reset does nothing while it is null.
     */
    @JvmField var animator: android.animation.Animator? = null

    /** cancelAnimatorImmediately. */
    fun reset() { animator?.cancel() }
}

/** Material IndeterminateDrawable. */
abstract class IndicatorDrawable : Drawable()

/** Firebase Crashlytics CrashlyticsReport.CustomAttribute and its AutoValue class. */
abstract class AttributeEntry
/**
 * An attribute stored as a key string and a value string, both fixed at construction.
 */
class KeyValueEntry(@JvmField val key: String, @JvmField val value: String) : AttributeEntry()

/** Receives the text of the watched view after each change. */
interface TextChangeHandler { fun handleTextChange(view: TextView, text: Editable) }

/**
 * Declares no members.
 */
interface Capability

/** Glide's ResourceTranscoder. */
interface TypeConverter

/** Ktor's Sender (io.ktor.client.plugins). */
interface HttpSendSender

/** Ktor ClientHook objects in one class; PluginHookDefaults holds kind 18. */
class MergedClientHook(@JvmField val kind: Int)

/** A list source over a list, with its item mapper. */
open class BaseListSource(@JvmField val list: List<*>, @JvmField val mapper: ScopedMapper)

/** A mapper lambda bound to a scope. */
class ScopedMapper(@JvmField val scope: ScopeHandle, @JvmField val kind: Int)

/**
 * Declares no members.
 */
interface ScopeHandle

/**
 * Holds the config it is built with, which cannot change after construction.
 */
open class BaseChannel(@JvmField val config: ChannelConfig)
interface ChannelConfig
