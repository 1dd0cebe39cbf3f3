/*
 * Carries the Compose values that other code reads field by field: a node's enter and exit sides
 * down to their size-change spec, the default size and offset springs, and a frame awaiter. The
 * callback is the only code that acts: on cancellation it drops its awaiter from the clock under
 * the clock's lock.
 */
package unnamed

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.VisibilityThreshold
import androidx.compose.animation.core.spring
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import kotlin.coroutines.Continuation

// Compose internals (private or internal there) with the members the unnamed fragments use.

/** EnterExitTransitionModifierNode: the enter and the exit transition of a node. */
class EnterExitModifier(@JvmField val enter: Side, @JvmField val exit: Side) {
    class Side(@JvmField val data: TransitionData)
}

/** TransitionData: the size change of a transition, if it has one. */
class TransitionData(@JvmField val changeSize: SizeChangeSpec?)

/** ChangeSize: the spec that animates a size change. */
class SizeChangeSpec(@JvmField val animationSpec: FiniteAnimationSpec<IntSize>)

/** EnterExitTransition.kt's default size and offset specs. */
object DefaultSpecs {
    @JvmField val DEFAULT_SIZE_SPEC = spring(stiffness = Spring.StiffnessMediumLow, visibilityThreshold = IntSize.VisibilityThreshold)
    @JvmField val DEFAULT_SPEC = spring(visibilityThreshold = IntOffset.VisibilityThreshold)
}

/** BroadcastFrameClock.FrameAwaiter: a frame callback and the continuation its result resumes. */
class FrameAwaiter(@JvmField val onFrame: (Long) -> Any?, @JvmField val continuation: Continuation<Any?>)

/** Shared lambda class; kind 12: a cancelled awaiter leaves the clock, whose flag clears once none waits. */
class CallbackGroup(kind: Int, private val clock: FrameClock, private val awaiter: FrameAwaiter) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        synchronized(clock.lock) {
            clock.pending.remove(awaiter)
            // Only the last awaiter to leave clears the flag: of two pending, the first
            // cancellation leaves one and the flag stays; the second empties the list and sets 0.
            if (clock.pending.isEmpty()) clock.pendingFlag.set(0)
        }
    }
}
