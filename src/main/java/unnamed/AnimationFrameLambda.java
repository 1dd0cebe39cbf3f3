/*
 * Carries one animation frame into AnimFrames.applyFrame. It is built with a shared holder for an
 * AnimationScope, a duration scale, the Animation, its AnimationState and a per-frame callback.
 * Each call unboxes the frame position, reads the scope out of the holder and forwards everything.
 */
package unnamed;

import androidx.compose.animation.core.Animation;
import androidx.compose.animation.core.AnimationScope;
import androidx.compose.animation.core.AnimationState;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

public final class AnimationFrameLambda extends Lambda implements Function1 {
    /**
     * A shared, mutable holder: whoever creates this lambda must put an AnimationScope in its
     * element before the first frame arrives.
     */
    public final /* synthetic */ Ref.ObjectRef $animationScope;
    public final /* synthetic */ float $durationScale;
    public final /* synthetic */ Animation $animation;
    public final /* synthetic */ AnimationState $state;
    public final /* synthetic */ Function1 $block;

    /**
     * The super(1) call declares a single-argument function, which matches invoke taking one frame
     * position.
     */
    public AnimationFrameLambda(Ref.ObjectRef holder, float durationScale, Animation animation, AnimationState state, Function1 block) {
        super(1);
        this.$animationScope = holder;
        this.$durationScale = durationScale;
        this.$animation = animation;
        this.$state = state;
        this.$block = block;
    }

    @Override
    public final Object invoke(Object value) {
        // The frame position arrives as a boxed Number. It is forwarded with the captured duration
        // scale and callbacks.
        long position = ((Number) value).longValue();

        Ref.ObjectRef holder = this.$animationScope;
        Object holderValue = holder.element;
        // Throws if the holder is still empty. A frame delivered before the scope was stored fails
        // here instead of passing null into applyFrame.
        Intrinsics.checkNotNull(holderValue);
        AnimationScope target = (AnimationScope) holderValue;
        AnimFrames.applyFrame(target, position, this.$durationScale, this.$animation, this.$state, this.$block);
        return Unit.INSTANCE;
    }
}
