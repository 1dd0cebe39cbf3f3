/*
 * Provides a frame clock for coroutines: withFrameNanos suspends each caller as an awaiter in
 * pending, and dispatchFrame later resumes every queued awaiter with the result of its onFrame
 * callback for the given frame time. All list changes happen under lock. Only the awaiter that
 * finds the list empty calls the scheduler, which is expected to lead to a dispatchFrame call. If
 * the scheduler throws, the error is kept in failure and fails all pending and later awaiters.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;
import androidx.compose.runtime.MonotonicFrameClock;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CancellableContinuationImpl;
import java.util.ArrayList;

import kotlin.ResultKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class FrameClock implements MonotonicFrameClock {

    public final Function0 scheduler;
    public final Object lock = new Object();
    /**
     * pending collects awaiters for the next frame; spare is an empty list swapped in at dispatch,
     * so the two lists are reused instead of reallocated.
     */
    public ArrayList pending = new ArrayList<>();
    public ArrayList spare = new ArrayList<>();
    /**
     * Set to 1 when the first awaiter is queued and to 0 when pending is emptied by a dispatch or
     * a scheduler failure.
     */
    public final AtomicInteger pendingFlag = new AtomicInteger(0);

    /**
     * First scheduler exception; once set, it is never cleared here.
     */
    public Throwable failure = null;

    public FrameClock(Function0 scheduler) {
        this.scheduler = scheduler;
    }

    public final void dispatchFrame(long frameTimeNanos) {
        synchronized (lock) {
            ArrayList pending = this.pending;
            ArrayList spare = this.spare;
            // Swapping before the loop means an awaiter queued during the loop (possible on this
            // thread, as the lock is reentrant) lands in the fresh list, not the one being
            // iterated.
            this.pending = spare;
            this.spare = pending;
            pendingFlag.set(0);
            for (int i = 0, size = pending.size(); i < size; i++) {
                FrameAwaiter awaiter = (FrameAwaiter) pending.get(i);
                Continuation continuation = awaiter.continuation;
                Object resultValue;
                try {
                    resultValue = awaiter.onFrame.invoke(frameTimeNanos);
                } catch (Throwable e) {
                    resultValue = ResultKt.createFailure(e);
                }
                continuation.resumeWith(resultValue);
            }
            // Clearing leaves this list empty, ready to serve as spare at the next dispatch.
            pending.clear();
        }
    }

    @Override
    public final Object fold(Object initial, Function2 operation) {
        return operation.invoke(initial, this);
    }

    @Override
    public final CoroutineContext minusKey(CoroutineContext.Key key) {
        return CoroutineContext.Element.DefaultImpls.minusKey(this, key);
    }

    @Override
    public final Object withFrameNanos(Function1 onFrame, Continuation continuation) {
        CancellableContinuationImpl cancellable =
                new CancellableContinuationImpl(
                        IntrinsicsKt.intercepted(continuation), 1);
        cancellable.initCancellability();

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
            cancellable.invokeOnCancellation(new CallbackGroup(12, this, awaiter));
            // Only the first waiting awaiter asks the scheduler for a frame.
            if (isFirst) {
                try {
                    // The scheduler is invoked after the lock is released, so other threads can
                    // queue awaiters meanwhile.
                    scheduler.invoke();
                } catch (Throwable e) {
                    synchronized (lock) {
                        // Only the first failure is recorded; awaiters already queued get it here,
                        // and later calls fail through the check at the top.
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
        // getResult returns COROUTINE_SUSPENDED while the awaiter waits, which suspends the
        // caller, or the value if it was already resumed, as on the failure paths.
        Object result = cancellable.getResult();
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        } else {
            return result;
        }
    }

    @Override
    public final CoroutineContext plus(CoroutineContext coroutineContext) {
        return CoroutineContext.Element.DefaultImpls.plus(this, coroutineContext);
    }

    @Override
    public final CoroutineContext.Element get(CoroutineContext.Key key) {
        return CoroutineContext.Element.DefaultImpls.get(this, key);
    }

}
