/*
 * Exercises SendingCollector, DownstreamExceptionContext and StackFrameContinuation directly from
 * Java without running a coroutine. Recorder is a continuation that keeps each resume result, and
 * Frame adds stack-frame support so the caller-frame lookup can be told apart.
 */
package kotlinx.coroutines.flow.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.CoroutineStackFrame;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineName;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ChannelIterator;
import kotlinx.coroutines.channels.ChannelKt;

import org.junit.Test;

public class CoroutinePiecesTest {

    /** A continuation that keeps what it is resumed with. */
    private static class Recorder implements Continuation<Object> {
        final List<Object> results = new ArrayList<>();

        @Override
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        @Override
        public void resumeWith(Object result) {
            results.add(result);
        }
    }

    private static final class Frame extends Recorder implements CoroutineStackFrame {
        @Override
        public CoroutineStackFrame getCallerFrame() {
            return null;
        }

        @Override
        public StackTraceElement getStackTraceElement() {
            return null;
        }
    }

    @Test
    public void theCollectorSendsEachValueToTheChannel() {
        // A buffer of two lets both emits complete with no receiver, so each returns Unit.
        Channel<Object> channel = ChannelKt.Channel(2, BufferOverflow.SUSPEND, null);
        SendingCollector collector = new SendingCollector(channel);
        Recorder continuation = new Recorder();
        assertSame(Unit.INSTANCE, collector.emit("a", continuation));
        assertSame(Unit.INSTANCE, collector.emit("b", continuation));

        ChannelIterator<Object> values = channel.iterator();
        // Both values are already buffered, so hasNext answers true at once instead of suspending
        // on the continuation.
        assertEquals(true, values.hasNext(continuation));
        assertEquals("a", values.next());
        assertEquals(true, values.hasNext(continuation));
        assertEquals("b", values.next());

        // With no receiver and no room, sending suspends, and the collector passes the mark on.
        Channel<Object> rendezvous = ChannelKt.Channel(0, BufferOverflow.SUSPEND, null);
        assertSame(IntrinsicsKt.getCOROUTINE_SUSPENDED(), new SendingCollector(rendezvous).emit("c", continuation));
    }

    @Test
    public void theThrowableContextAnswersAsItsDelegate() {
        CoroutineName name = new CoroutineName("dialer");
        DownstreamExceptionContext context = new DownstreamExceptionContext(new IllegalStateException(), name);
        // The fold appends a bar and each element's string form, so one element folded from ""
        // gives "|" plus its name.
        Function2<Object, CoroutineContext.Element, Object> names = (text, element) -> text + "|" + element;

        assertSame(name, context.get(CoroutineName.Key));
        // A single element in the result shows the throwable adds nothing to the context.
        assertEquals("|CoroutineName(dialer)", context.fold("", names));
        // Removing the only element leaves the empty context itself, not a wrapper.
        assertSame(EmptyCoroutineContext.INSTANCE, context.minusKey(CoroutineName.Key));
        CoroutineName other = new CoroutineName("other");
        // Adding an element with the same key replaces it, so the result is the new name alone.
        assertSame(other, context.plus(other));
    }

    @Test
    public void theContinuationReportsItsOwnContextAndResumesItsDelegate() {
        Recorder delegate = new Recorder();
        CoroutineName name = new CoroutineName("own");
        StackFrameContinuation continuation = new StackFrameContinuation(delegate, name);
        assertSame(name, continuation.getContext());
        continuation.resumeWith("done");
        // Resuming goes straight to the delegate, which records the value unchanged.
        assertEquals(List.of("done"), delegate.results);
        // Recorder is no stack frame, so there is no caller frame.
        assertNull(continuation.getCallerFrame());

        Frame frame = new Frame();
        // A wrapped Frame comes back as the caller frame itself.
        assertSame(frame, new StackFrameContinuation(frame, name).getCallerFrame());
    }
}
