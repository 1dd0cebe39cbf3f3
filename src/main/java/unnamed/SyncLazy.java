/*
 * Lazy value that runs its initializer at most once per successful result, using double-checked
 * locking on itself. The volatile value field holds UNINITIALIZED_VALUE until the initializer
 * returns. Readers that find a real value return it without taking the lock.
 */
package unnamed;

import kotlin.Lazy;
import kotlin.UNINITIALIZED_VALUE;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import java.io.Serializable;

public final class SyncLazy implements Lazy, Serializable {
    public Function0 initializer;
    public volatile Object value;
    public final Object lock;

    public SyncLazy(Function0 initializer) {
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        this.initializer = initializer;
        this.value = UNINITIALIZED_VALUE.INSTANCE;
        // The lock is the object itself, so outside code that synchronizes on this instance
        // contends with initialization.
        this.lock = this;
    }

    @Override
    public boolean isInitialized() {
        return this.value != UNINITIALIZED_VALUE.INSTANCE;
    }

    @Override
    public Object getValue() {
        Object result;
        Object value = this.value;
        UNINITIALIZED_VALUE marker = UNINITIALIZED_VALUE.INSTANCE;
        // This fast path needs value to be volatile, so that another thread's stored result
        // becomes visible without locking.
        if (value != marker) {
            return value;
        }
        synchronized (this.lock) {
            Object value2 = this.value;
            // The check is repeated under the lock because another thread may have finished
            // initializing while this one waited.
            if (value2 == marker) {
                Function0 init = this.initializer;
                Intrinsics.checkNotNull(init);
                // If the initializer throws, value stays at the marker and initializer is kept, so
                // a later getValue call tries again.
                result = init.invoke();
                this.value = result;
                // Dropping the initializer lets whatever it captured be garbage-collected once the
                // value exists.
                this.initializer = null;
            } else {
                result = value2;
            }
        }
        return result;
    }

    public String toString() {
        // Calling toString never triggers initialization, because getValue is called only after
        // isInitialized is true.
        return isInitialized() ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
