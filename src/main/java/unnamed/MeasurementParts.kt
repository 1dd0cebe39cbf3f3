/*
 * Holds the measurement service's context, preferences wrapper, process config and logger, plus
 * helpers to format log messages and keep sampled values in preferences. ServiceHost builds its
 * config and logger with itself, and each reaches back through host. PersistedConfig refuses
 * access to the preferences until initialized is set.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import java.security.SecureRandom
import java.util.Random

// play-services-measurement internals (not public there) with the members DeferredLogTask uses.

/** The measurement service: its context, persisted config, process config and logger. */
class ServiceHost(@JvmField val context: Context, @JvmField val persistedConfig: PersistedConfig?) {
    @JvmField val config = ServiceConfig(this)
    @JvmField val logger = ServiceLogger(this)

    companion object {
        // Throws IllegalStateException with that message when the component is null; otherwise it
        // does nothing.
        @JvmStatic fun ensureInitialized(component: Any?) { checkNotNull(component) { "Component not created" } }
    }
}

/** Whether this is the app's main process, found on first use. */
class ServiceConfig(@JvmField val host: ServiceHost) {
    /**
     * Null until determined.
     */
    @JvmField var isMainProcess: Boolean? = null
    fun getLogger(): ServiceLogger = host.logger
}

class ServiceLogger(@JvmField val host: ServiceHost) {
    @JvmField var processMarker: Char = '\u0000'
    @JvmField var versionCode: Long = -1
    @JvmField val warning = Level(Log.WARN)

    fun getLogTag(): String = "FA"

    inner class Level(private val priority: Int) {
        /**
         * Level is inner, so every level logs under the owning logger's tag.
         */
        fun log(message: String) { Log.println(priority, getLogTag(), message) }
    }

    companion object {
        /** The message, then ": " and the arguments that are not null, comma-separated. */
        @JvmStatic fun formatMessage(withArgs: Boolean, message: String?, a: Any?, b: Any?, c: Any?): String {
            // Null arguments are skipped, and with withArgs false all arguments are dropped.
            // ("Failed", 3, null, "x") gives "Failed: 3, x"; with a null message it gives "3, x";
            // with nothing at all it gives an empty string.
            val args = if (withArgs) listOfNotNull(a, b, c).joinToString(", ") else ""
            return listOfNotNull(message, args.ifEmpty { null }).joinToString(": ")
        }
    }
}

/** The service's preferences, usable once initialized. */
class PersistedConfig(private val prefs: SharedPreferences) {
    @JvmField var initialized = false
    @JvmField var errorRecord: SampledValueRecord? = null

    /**
     * Throws IllegalStateException until initialized is set true, and getPreferences runs this
     * check on every call.
     */
    fun checkState() { check(initialized) { "Not initialized" } }
    fun getPreferences(): SharedPreferences { checkState(); return prefs }
    fun getUtils(): Utils = Utils()

    /**
     * Returns a new SecureRandom on each call.
     */
    class Utils { fun getRandom(): Random = SecureRandom() }
}

/** One sampled value in the preferences: when sampling started, how many were offered, the kept one. */
class SampledValueRecord(@JvmField val owner: PersistedConfig, name: String) {
    /**
     * For the name err, the keys are err:start, err:count and err:value.
     */
    @JvmField val timestampKey = "$name:start"
    @JvmField val countKey = "$name:count"
    @JvmField val valueKey = "$name:value"

    /** Starts sampling anew from now. */
    fun resetTimestamp() {
        owner.checkState()
        // apply writes asynchronously, so the change is visible in memory at once but may reach
        // disk later.
        owner.getPreferences().edit().remove(countKey).remove(valueKey)
            .putLong(timestampKey, System.currentTimeMillis()).apply()
    }
}

/** A network response handler; kind 0 takes the whole response, others only the result. */
class ResponseCallback(@JvmField val kind: Int, @JvmField val target: Target) {
    interface Target {
        fun onResponse(url: String?, status: Int, error: Throwable?, body: ByteArray?, headers: Map<*, *>?)
        fun onResult(success: Boolean, status: Int, error: Throwable?, body: ByteArray?)
    }
}

/** Appends two strings and finishes the builder. */
object BuilderOutlines {
    /**
     * Mutates sb: with sb holding x, the strings a and b give xab.
     */
    @JvmStatic fun appendAndFinish(sb: StringBuilder, a: String, b: String): String = sb.append(a).append(b).toString()
}
