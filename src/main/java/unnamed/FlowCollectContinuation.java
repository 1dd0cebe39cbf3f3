package unnamed;

public final class FlowCollectContinuation extends SuspendContinuationImpl {
    public final CollectingFlow flow;
    public Object result;
    public int label;
    public Object savedValue;

    public FlowCollectContinuation(CollectingFlow flow, SuspendContinuation continuation) {
        super(continuation);
        this.flow = flow;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.flow.collect(null, this);
    }
}
