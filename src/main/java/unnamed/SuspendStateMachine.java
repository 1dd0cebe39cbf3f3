/*
 * Keeps the locals of SequenceHelpers.collectSource, a Flow and its FlowCollector, across
 * suspension; invokeSuspend saves the resumed result, sets label's sign bit and re-enters
 * collectSource with this continuation.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class SuspendStateMachine extends ContinuationImpl {

    public int label;
    public Object result;
    public Flow source;
    public FlowCollector collector;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return SequenceHelpers.collectSource(null, this);
    }

    public SuspendStateMachine(Continuation continuation) {
        super(continuation);
    }

}
