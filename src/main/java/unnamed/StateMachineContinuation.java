/*
 * Continuation for SuspendingProcessor.process. invokeSuspend stores the resume value, sets the
 * sign bit of label and reenters process.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StateMachineContinuation extends ContinuationImpl {
   public int I$0;
   public int I$1;
   public SuspendState L$0;
   public Object[] L$1;
   public int label;
   public Object result;
   public final SuspendingProcessor this$0;

   public StateMachineContinuation(SuspendingProcessor processor, ContinuationImpl completion) {
      super(completion);
      this.this$0 = processor;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.this$0.process(this);
   }
}
