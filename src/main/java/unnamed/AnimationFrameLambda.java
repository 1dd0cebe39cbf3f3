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
    public final /* synthetic */ Ref.ObjectRef $videoState;
    public final /* synthetic */ float $seekPixelOffset;
    public final /* synthetic */ Animation $onSeek;
    public final /* synthetic */ AnimationState $scope;
    public final /* synthetic */ Function1 $onDone;

    public AnimationFrameLambda(Ref.ObjectRef holder, float offset, Animation onSeek, AnimationState scope, Function1 onDone) {
        super(1);
        this.$videoState = holder;
        this.$seekPixelOffset = offset;
        this.$onSeek = onSeek;
        this.$scope = scope;
        this.$onDone = onDone;
    }

    @Override
    public final Object invoke(Object value) {
        // The frame position arrives as a boxed Number. It is forwarded with the captured offset
        // and callbacks.
        long position = ((Number) value).longValue();
        AnimationState scopeLocal;
        Function1 onDoneLocal;

        Ref.ObjectRef holder = this.$videoState;
        Object holderValue = holder.element;
        // The holder must already contain the target when a frame arrives. A null element fails
        // here, before the cast.
        Intrinsics.checkNotNull(holderValue);
        AnimationScope target = (AnimationScope) holderValue;
        scopeLocal = this.$scope;
        onDoneLocal = this.$onDone;
        AnimFrames.applyFrame(target, position, this.$seekPixelOffset, this.$onSeek, scopeLocal, onDoneLocal);
        return Unit.INSTANCE;
    }
}
