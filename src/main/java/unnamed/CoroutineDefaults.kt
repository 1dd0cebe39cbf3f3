/*
 * Turns a dispatcher type into a coroutine context, created only through of; the single DEFAULT
 * type gives Dispatchers.Default.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

enum class DispatcherType {
    DEFAULT,
}

class CoroutineDefaults private constructor(val context: CoroutineContext) {
    companion object {
        fun of(type: DispatcherType) = CoroutineDefaults(
            when (type) {
                DispatcherType.DEFAULT -> Dispatchers.Default
            }
        )
    }
}
