package unnamed

import timber.log.Timber

// The names the consent management files use for library types.
typealias iv4<A, B> = Pair<A, B>

/**
 * Error logging for the consent modules. The original messages were not kept.
 */
object Logger {
    fun reportError() = Timber.e("CMP reported an error")

    fun reportFailure() = Timber.e("CMP call failed")
}
