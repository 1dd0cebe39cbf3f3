/*
 * Continuation for a suspended Flow.collect call. invokeSuspend stores the resume value, sets the
 * sign bit of label and reenters collect with a null collector.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Holds the saved locals and resume point for one suspended run of Flow.collect.
 */
public final class CollectContinuation extends ContinuationImpl {
   public Flow L$0;
   public FlowCollector L$1;
   public Throwable L$2;
   public long J$0;
   public int label;
   public Object result;
   public final Flow this$0;

   public CollectContinuation(Flow flow, Continuation completion) {
      super(completion);
      this.this$0 = flow;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Setting the sign bit marks this continuation as resumed, so collect can tell a reentry
      // from a fresh call.
      this.label |= Integer.MIN_VALUE;
      return this.this$0.collect(null, this);
   }
}
