package unnamed;

public final class EnterExitSpecLambda extends LambdaBase implements Callback1 {
    public final /* synthetic */ int kind;
    public final /* synthetic */ EnterExitModifier this$0;

    public EnterExitSpecLambda(EnterExitModifier modifier, int i) {
        super(1);
        this.kind = i;
        this.this$0 = modifier;
    }

    /**
     * Picks an animation spec for a transition segment. Kind 0 covers size changes; any other kind
     * always returns DEFAULT_SPEC.
     */
    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0: {
                TransitionSegment segment = (TransitionSegment) obj;
                VisibilityState preEnter = VisibilityState.PreEnter;
                VisibilityState visible = VisibilityState.Visible;
                FiniteSpec spec = null;
                // Entering uses the enter transition's size spec and exiting uses the exit
                // transition's. Any other segment uses the default size spec.
                if (segment.isTransitioning(preEnter, visible)) {
                    SizeChangeSpec changeSize = this.this$0.enter.data.changeSize;
                    if (changeSize != null) {
                        spec = changeSize.animationSpec;
                    }
                } else if (segment.isTransitioning(visible, VisibilityState.PostExit)) {
                    SizeChangeSpec changeSize2 = this.this$0.exit.data.changeSize;
                    if (changeSize2 != null) {
                        spec = changeSize2.animationSpec;
                    }
                } else {
                    spec = DefaultSpecs.DEFAULT_SIZE_SPEC;
                }
                // A missing changeSize (null) also falls back to the default size spec.
                return spec == null ? DefaultSpecs.DEFAULT_SIZE_SPEC : spec;
            }
            default: {
                TransitionSegment segment2 = (TransitionSegment) obj;
                VisibilityState preEnter2 = VisibilityState.PreEnter;
                VisibilityState visible2 = VisibilityState.Visible;
                FiniteSpec spec2 = DefaultSpecs.DEFAULT_SPEC;
                if (!segment2.isTransitioning(preEnter2, visible2)) {
                    if (segment2.isTransitioning(visible2, VisibilityState.PostExit)) {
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
