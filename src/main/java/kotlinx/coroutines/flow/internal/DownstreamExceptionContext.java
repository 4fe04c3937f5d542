/*
 * Wraps a coroutine context together with a throwable, and answers all four CoroutineContext
 * operations from the wrapped context alone.
 */
package kotlinx.coroutines.flow.internal;

import kotlin.coroutines.CoroutineContext;

/** Context that carries a throwable and delegates every lookup to another context. */
public final class DownstreamExceptionContext implements CoroutineContext {
    /**
     * Never read by any lookup here. Every call below forwards to originalContext, so this context answers
     * exactly as the delegate does.
     */
    public final Throwable e;
    private final CoroutineContext originalContext;

    /**
     * Neither argument is checked, so a null delegate makes every later operation throw
     * NullPointerException.
     */
    public DownstreamExceptionContext(Throwable cause, CoroutineContext delegate) {
        this.e = cause;
        this.originalContext = delegate;
    }

    @Override
    public Object fold(Object initial, kotlin.jvm.functions.Function2 operation) {
        return originalContext.fold(initial, operation);
    }

    @Override
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        return originalContext.get(key);
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        // minusKey and plus return the delegate's results, so the contexts they produce no longer
        // carry this wrapper or its throwable.
        return originalContext.minusKey(key);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return originalContext.plus(context);
    }
}
