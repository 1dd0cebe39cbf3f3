/*
 * Holds the suspended state of SequenceHelpers.yieldAll between resumptions, keeping its iterator
 * and source. On resume, invokeSuspend stores the result, sets label's sign bit and re-enters
 * yieldAll with this object.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import java.io.Serializable;
import java.util.Iterator;

public final class IteratorSuspendState extends ContinuationImpl {

    public int label;
    public Object result;
    public Iterator iterator;
    public Serializable source;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return SequenceHelpers.yieldAll(null, null, this);
    }

    public IteratorSuspendState(Continuation continuation) {
        super(continuation);
    }
}
