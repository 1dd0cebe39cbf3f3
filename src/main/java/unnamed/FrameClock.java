package unnamed;

import java.util.ArrayList;

import kotlin.ResultKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Holds awaiters until a frame is dispatched, then resumes all of them with the frame time. Only
 * the awaiter that finds the list empty asks the scheduler for a frame.
 */
public final class FrameClock implements p94 {

    public final fg3 scheduler;
    public final Object lock = new Object();
    public ArrayList pending = new ArrayList<>();
    public ArrayList spare = new ArrayList<>();
    public final AtomicCounter pendingFlag = new AtomicCounter(0);

    public Throwable failure = null;

    public FrameClock(fg3 scheduler) {
        this.scheduler = scheduler;
    }

    public final void dispatchFrame(long frameTimeNanos) {
        synchronized (lock) {
            // The lists are swapped before iterating, and the lock is reentrant. An awaiter
            // registered on this thread during the loop therefore goes into the new list and waits
            // for the next frame.
            ArrayList pending = this.pending;
            ArrayList spare = this.spare;
            this.pending = spare;
            this.spare = pending;
            // The flag is cleared because the new pending list starts empty.
            pendingFlag.set(0);
            for (int i = 0, size = pending.size(); i < size; i++) {
                FrameAwaiter awaiter = (FrameAwaiter) pending.get(i);
                bg0 continuation = awaiter.continuation;
                Object resultValue;
                try {
                    resultValue = awaiter.onFrame.invoke(frameTimeNanos);
                } catch (Throwable e) {
                    resultValue = ResultKt.createFailure(e);
                }
                continuation.resumeWith(resultValue);
            }
            // The list that was just drained becomes the spare list for the next dispatch.
            pending.clear();
        }
    }

    @Override
    public final Object fold(Object initial, Function2 operation) {
        return operation.invoke(initial, this);
    }

    @Override
    public final CoroutineContext minusKey(CoroutineContext.Key key) {
        return ElementDefaults.minusKey(this, key);
    }

    @Override
    public final Object r(Function1 onFrame, x21 continuation) {
        bg0 cancellable =
                new bg0(1,
                        p88.B(continuation));
        cancellable.r();

        FrameAwaiter awaiter = new FrameAwaiter(onFrame, cancellable);
        boolean isFirst;
        boolean alreadyFailed;
        synchronized (lock) {
            alreadyFailed = failure != null;
            if (alreadyFailed) {
                // A failed scheduler fails every later awaiter right away.
                cancellable.resumeWith(ResultKt.createFailure(failure));
                isFirst = false;
            } else {
                isFirst = pending.isEmpty();
                pending.add(awaiter);
                if (isFirst) {
                    pendingFlag.set(1);
                }
            }
        }
        if (!alreadyFailed) {
            cancellable.i(new CallbackGroup(12, this, awaiter));
            // Only the first waiting awaiter asks the scheduler for a frame.
            if (isFirst) {
                try {
                    scheduler.invoke();
                } catch (Throwable e) {
                    // The first scheduler failure is stored and fails every pending awaiter. Later
                    // failures are ignored, and the check above fails later callers at once.
                    synchronized (lock) {
                        if (failure == null) {
                            failure = e;
                            ArrayList pending = this.pending;
                            for (int i = 0, size = pending.size(); i < size; i++) {
                                ((FrameAwaiter) pending.get(i)).continuation.resumeWith(ResultKt.createFailure(e));
                            }
                            pending.clear();
                            pendingFlag.set(0);
                        }
                    }
                }
            }
        }
        // Both branches return the same value, whether suspended or not.
        Object result = cancellable.q();
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        } else {
            return result;
        }
    }

    @Override
    public final CoroutineContext plus(CoroutineContext coroutineContext) {
        return ElementDefaults.plus(this, coroutineContext);
    }

    @Override
    public final CoroutineContext.Element get(CoroutineContext.Key key) {
        return ElementDefaults.get(this, key);
    }

}
