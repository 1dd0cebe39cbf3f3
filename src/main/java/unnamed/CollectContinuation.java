package unnamed;

/**
 * Holds the saved locals and resume point for one suspended run of CollectableFlow.collect.
 */
public final class CollectContinuation extends ContinuationImpl {
   public CollectableFlow L$0;
   public Collector L$1;
   public Throwable L$2;
   public long J$0;
   public int label;
   public Object result;
   public final CollectableFlow this$0;

   public CollectContinuation(CollectableFlow flow, Continuation completion) {
      super(completion);
      this.this$0 = flow;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      // Re-enters collect with a null collector argument and this continuation.
      return this.this$0.collect(null, this);
   }
}
