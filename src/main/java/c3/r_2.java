package c3;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.CoroutineStackFrame;

/** Continuation that resumes a delegate but reports its own context. */
final class r_2 implements Continuation, CoroutineStackFrame {
    private final Continuation e;
    private final CoroutineContext f;

    public r_2(final Continuation continuation, final CoroutineContext context) {
        this.e = continuation;
        this.f = context;
    }

    @Override
    public CoroutineContext getContext() {
        // This returns f rather than e's context, while resumption still goes to e.
        return f;
    }

    @Override
    public CoroutineStackFrame getCallerFrame() {
        Continuation delegate = this.e;
        // Null when e does not implement CoroutineStackFrame.
        return delegate instanceof CoroutineStackFrame ? (CoroutineStackFrame) delegate : null;
    }

    @Override
    public StackTraceElement getStackTraceElement() {
        return null;
    }

    @Override
    public void resumeWith(Object result) {
        e.resumeWith(result);
    }
}
