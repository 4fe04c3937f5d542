package c3;

import kotlin.coroutines.CoroutineContext;

/** Context that carries a throwable and delegates every lookup to another context. */
public final class i_2 implements CoroutineContext {
    /**
     * Never read by any lookup here. Every call below forwards to f, so this context answers
     * exactly as the delegate does.
     */
    public final Throwable e;
    private final CoroutineContext f;

    public i_2(Throwable cause, CoroutineContext delegate) {
        this.e = cause;
        this.f = delegate;
    }

    @Override
    public Object fold(Object initial, kotlin.jvm.functions.Function2 operation) {
        return f.fold(initial, operation);
    }

    @Override
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        return f.get(key);
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        return f.minusKey(key);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return f.plus(context);
    }
}
