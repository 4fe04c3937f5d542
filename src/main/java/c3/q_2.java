package c3;

import a3.t_2;

/** Collector that forwards every value to the wrapped target. */
public final class q_2 implements b3.e_2 {

    private final t_2 e;

    public q_2(t_2 delegate) {
        this.e = delegate;
    }

    @Override
    public Object a(Object value, g2.d_2 continuation) {
        Object result = e.i(value, continuation);
        // Pass the suspension marker through; otherwise report completion.
        if (result == h2.b_2.c()) {
            return result;
        }
        return d2.q_2.a;
    }
}
