package unnamed;

public final class FlowEmitContinuation extends SuspendContinuationImpl {
    public final EmittingCollector collector;
    public Object result;
    public int label;

    public FlowEmitContinuation(EmittingCollector collector, SuspendContinuation continuation) {
        super(continuation);
        this.collector = collector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.collector.emit(null, this);
    }
}
