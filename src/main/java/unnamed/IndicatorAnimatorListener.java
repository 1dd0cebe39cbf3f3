/*
 * Listens to an AnimatedIndicator's animator and reacts differently by kind. Kind 1 handles the
 * animation ending. Kind 0 handles each repeat by moving on to the next indicator color. Both
 * mutate state on the shared indicator in this$0.
 */
package unnamed;

import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class IndicatorAnimatorListener extends AnimatorListenerAdapter {
    public final /* synthetic */ int kind;
    public final /* synthetic */ AnimatedIndicator this$0;

    public IndicatorAnimatorListener(AnimatedIndicator indicator, int i) {
        super();
        this.kind = i;
        this.this$0 = indicator;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Only kind 1 reacts to the end. Every other kind just calls the base adapter.
        switch (this.kind) {
            case 1:
                super.onAnimationEnd(animation);
                AnimatedIndicator indicator = this.this$0;
                // The reset happens before the external callback runs, so the callback sees the
                // indicator in its reset state.
                indicator.reset();
                Animatable2Compat.AnimationCallback callback = indicator.animationCallback;
                // A null animationCallback means nobody registered. The indicator is still reset.
                if (callback != null) {
                    callback.onAnimationEnd((IndicatorDrawable) indicator.target);
                    return;
                }
                return;
            default:
                super.onAnimationEnd(animation);
                return;
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        switch (this.kind) {
            case 0:
                super.onAnimationRepeat(animation);
                AnimatedIndicator indicator = this.this$0;
                // Advances to the next indicator color, wrapping around
                indicator.colorIndex = (indicator.colorIndex + 1) % indicator.spec.indicatorColors.length;
                // Records in colorChanged that the index moved on this repeat.
                indicator.colorChanged = true;
                return;
            default:
                super.onAnimationRepeat(animation);
                return;
        }
    }
}
