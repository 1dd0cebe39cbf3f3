/*
 * Chooses the animation spec for a Compose enter/exit transition segment. The kind field selects
 * one of two behaviours, and this$0 gives access to the modifier's enter and exit transition data.
 */
package unnamed;

import androidx.compose.animation.EnterExitState;
import androidx.compose.animation.core.FiniteAnimationSpec;
import androidx.compose.animation.core.Transition;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class EnterExitSpecLambda extends Lambda implements Function1 {
    public final /* synthetic */ int kind;
    public final /* synthetic */ EnterExitModifier this$0;

    /**
     * Kind 0 picks the size-change spec. Any other kind goes to the default branch.
     */
    public EnterExitSpecLambda(EnterExitModifier modifier, int i) {
        super(1);
        this.kind = i;
        this.this$0 = modifier;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0: {
                Transition.Segment segment = (Transition.Segment) obj;
                EnterExitState preEnter = EnterExitState.PreEnter;
                EnterExitState visible = EnterExitState.Visible;
                FiniteAnimationSpec spec = null;
                // Entering (PreEnter to Visible) uses the enter transition's size-change spec.
                // Exiting (Visible to PostExit) uses the exit transition's spec. Any other segment
                // uses DEFAULT_SIZE_SPEC.
                if (segment.isTransitioningTo(preEnter, visible)) {
                    SizeChangeSpec changeSize = this.this$0.enter.data.changeSize;
                    if (changeSize != null) {
                        spec = changeSize.animationSpec;
                    }
                } else if (segment.isTransitioningTo(visible, EnterExitState.PostExit)) {
                    SizeChangeSpec changeSize2 = this.this$0.exit.data.changeSize;
                    if (changeSize2 != null) {
                        spec = changeSize2.animationSpec;
                    }
                } else {
                    spec = DefaultSpecs.DEFAULT_SIZE_SPEC;
                }
                // A missing changeSize, or one whose animationSpec is null, still yields
                // DEFAULT_SIZE_SPEC, so this branch never returns null.
                return spec == null ? DefaultSpecs.DEFAULT_SIZE_SPEC : spec;
            }
            // Every path through this branch returns DefaultSpecs.DEFAULT_SPEC, whatever the
            // segment.
            default: {
                Transition.Segment segment2 = (Transition.Segment) obj;
                EnterExitState preEnter2 = EnterExitState.PreEnter;
                EnterExitState visible2 = EnterExitState.Visible;
                FiniteAnimationSpec spec2 = DefaultSpecs.DEFAULT_SPEC;
                if (!segment2.isTransitioningTo(preEnter2, visible2)) {
                    if (segment2.isTransitioningTo(visible2, EnterExitState.PostExit)) {
                        TransitionData exitData = this.this$0.exit.data;
                        return DefaultSpecs.DEFAULT_SPEC;
                    }
                    spec2 = DefaultSpecs.DEFAULT_SPEC;
                }
                return spec2;
            }
        }
    }
}
