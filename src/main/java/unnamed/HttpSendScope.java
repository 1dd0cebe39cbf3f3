/*
 * Coroutine scope bound to one sender: the constructor requires a non-null HttpSendSender and a
 * non-null context, and getCoroutineContext returns that context unchanged, so coroutines started
 * in this scope run in it.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

public final class HttpSendScope implements CoroutineScope {

    public final HttpSendSender httpSendSender;
    public final CoroutineContext coroutineContext;

    public HttpSendScope(
            HttpSendSender httpSendSender,
            CoroutineContext coroutineContext) {
        super();
        Intrinsics.checkNotNullParameter(httpSendSender, "httpSendSender");
        Intrinsics.checkNotNullParameter(coroutineContext, "coroutineContext");
        this.httpSendSender = httpSendSender;
        this.coroutineContext = coroutineContext;
    }

    @Override
    public final CoroutineContext getCoroutineContext() {
        return coroutineContext;
    }
}
