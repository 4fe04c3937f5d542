/*
 * Wraps a continuation so that code running it sees a chosen context, while every result still
 * goes to the wrapped continuation. For coroutine stack walking it names the wrapped continuation
 * as its caller frame when that is one, and adds no trace element of its own.
 */
package kotlinx.coroutines.flow.internal;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.CoroutineStackFrame;

/** Continuation that resumes a delegate but reports its own context. */
final class StackFrameContinuation implements Continuation, CoroutineStackFrame {
    private final Continuation continuation;
    private final CoroutineContext context;

    public StackFrameContinuation(final Continuation continuation, final CoroutineContext context) {
        this.continuation = continuation;
        this.context = context;
    }

    @Override
    public CoroutineContext getContext() {
        // This returns context rather than the continuation's own, while resumption still goes to it.
        return context;
    }

    @Override
    public CoroutineStackFrame getCallerFrame() {
        // Null when continuation does not implement CoroutineStackFrame.
        return continuation instanceof CoroutineStackFrame ? (CoroutineStackFrame) continuation : null;
    }

    @Override
    public StackTraceElement getStackTraceElement() {
        // Returning null leaves this frame out of any reconstructed stack trace, so only its
        // callers appear.
        return null;
    }

    @Override
    public void resumeWith(Object result) {
        continuation.resumeWith(result);
    }
}
