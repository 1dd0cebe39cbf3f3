package unnamed;

import java.io.Serializable;
import java.util.Iterator;

public final class IteratorSuspendState extends x21 {

    public int label;
    public Object result;
    public Iterator iterator;
    public Serializable source;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the top bit of label tells yieldAll that this is a resumption with result, not a
        // fresh call.
        label |= Integer.MIN_VALUE;
        return SequenceHelpers.yieldAll(null, null, this);
    }

    public IteratorSuspendState(v21 continuation) {
        super(continuation);
    }
}
