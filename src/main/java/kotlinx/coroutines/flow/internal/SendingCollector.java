/*
 * Adapts a SendChannel to a FlowCollector: each emitted value is sent on the channel with the
 * caller's continuation, and send's result is narrowed to the suspension marker or Unit.
 */
package kotlinx.coroutines.flow.internal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.channels.SendChannel;

/** Collector that forwards every value to the wrapped target. */
public final class SendingCollector implements kotlinx.coroutines.flow.FlowCollector {

    private final SendChannel channel;

    public SendingCollector(SendChannel delegate) {
        this.channel = delegate;
    }

    @Override
    public Object emit(Object value, Continuation continuation) {
        Object result = channel.send(value, continuation);
        // Pass the suspension marker through; otherwise report completion.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        // Any other result of send becomes Unit, so emit's answer never depends on what a finished
        // send returned.
        return Unit.INSTANCE;
    }
}
