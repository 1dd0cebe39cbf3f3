/*
 * Continuation used to suspend and resume collection of an AbstractFlow. When resumed, it calls
 * back into that flow's collect.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.flow.AbstractFlow;

public final class FlowCollectContinuation extends ContinuationImpl {
    public final AbstractFlow flow;
    public Object result;
    public int label;
    public Object savedValue;

    public FlowCollectContinuation(AbstractFlow flow, Continuation continuation) {
        super(continuation);
        this.flow = flow;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // The sign bit of label marks this continuation as resumed under the Kotlin
        // suspend-function convention. The resumed value is kept in result, and collect is then
        // re-entered with this object.
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.flow.collect(null, this);
    }
}
