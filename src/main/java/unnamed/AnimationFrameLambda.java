package unnamed;

public final class AnimationFrameLambda extends LambdaBase implements Callback1 {
    public final /* synthetic */ ObjectHolder $videoState;
    public final /* synthetic */ float $seekPixelOffset;
    public final /* synthetic */ AnimSpec $onSeek;
    public final /* synthetic */ AnimState $scope;
    public final /* synthetic */ Callback1 $onDone;

    public AnimationFrameLambda(ObjectHolder holder, float offset, AnimSpec onSeek, AnimState scope, Callback1 onDone) {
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
        AnimState scopeLocal;
        Callback1 onDoneLocal;

        ObjectHolder holder = this.$videoState;
        Object holderValue = holder.element;
        // The holder must already contain the target when a frame arrives. A null element fails
        // here, before the cast.
        Checks.checkNotNull(holderValue);
        AnimScope target = (AnimScope) holderValue;
        scopeLocal = this.$scope;
        onDoneLocal = this.$onDone;
        AnimFrames.applyFrame(target, position, this.$seekPixelOffset, this.$onSeek, scopeLocal, onDoneLocal);
        return UnitValue.INSTANCE;
    }
}
