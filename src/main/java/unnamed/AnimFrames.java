/*
 * Advances a Compose animation by one frame. It works out the play time from the frame time and
 * duration scale, then writes frame time, value and velocity into the scope. If the animation has
 * ended at that time, it marks the scope finished and stopped. Finally it copies the scope into
 * the state and runs the caller's block.
 */
package unnamed;

import androidx.compose.animation.core.Animation;
import androidx.compose.animation.core.AnimationScope;
import androidx.compose.animation.core.AnimationState;
import androidx.compose.animation.core.SuspendAnimationKt;
import kotlin.jvm.functions.Function1;

/**
 * Compose's private SuspendAnimationKt.doAnimationFrameWithScale: one animation frame, played at
 * the frame time less the start time, divided by the duration scale (0 jumps to the end).
 */
public final class AnimFrames {
    public static void applyFrame(AnimationScope scope, long frameTimeNanos, float durationScale, Animation anim,
                                  AnimationState state, Function1 block) {
        // Example: a frame 32 ms after start with scale 2 plays at 16 ms. Scale 0 uses the full
        // duration, so the animation finishes on this frame.
        long playTimeNanos = durationScale == 0f ? anim.getDurationNanos()
                : (long) ((frameTimeNanos - scope.getStartTimeNanos()) / durationScale);
        scope.setLastFrameTimeNanos$animation_core_release(frameTimeNanos);
        scope.setValue$animation_core_release(anim.getValueFromNanos(playTimeNanos));
        scope.setVelocityVector$animation_core_release(anim.getVelocityVectorFromNanos(playTimeNanos));
        if (anim.isFinishedFromNanos(playTimeNanos)) {
            // The finish time is this frame's time, set just above.
            scope.setFinishedTimeNanos$animation_core_release(scope.getLastFrameTimeNanos());
            scope.setRunning$animation_core_release(false);
        }
        // Runs after all scope updates, so the state and the block both see the final value and
        // running flag.
        SuspendAnimationKt.updateState(scope, state);
        block.invoke(scope);
    }
}
