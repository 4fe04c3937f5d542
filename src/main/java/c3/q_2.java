package c3;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.channels.SendChannel;

/** Collector that forwards every value to the wrapped target. */
public final class q_2 implements kotlinx.coroutines.flow.FlowCollector {

    private final SendChannel e;

    public q_2(SendChannel delegate) {
        this.e = delegate;
    }

    @Override
    public Object emit(Object value, Continuation continuation) {
        Object result = e.send(value, continuation);
        // Pass the suspension marker through; otherwise report completion.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
