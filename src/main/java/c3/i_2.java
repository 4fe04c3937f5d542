package c3;

/** Context that carries a throwable and delegates every lookup to another context. */
public final class i_2 implements g2.g_2 {
    /**
     * Never read by any lookup here. Every call below forwards to f, so this context answers
     * exactly as the delegate does.
     */
    public final Throwable e;
    private final g2.g_2 f;

    public i_2(Throwable cause, g2.g_2 delegate) {
        this.e = cause;
        this.f = delegate;
    }

    @Override
    public Object I(Object initial, p2.p_2 operation) {
        return f.I(initial, operation);
    }

    @Override
    public g2.g_2.b_2 a(g2.g_2.c_2 key) {
        return f.a(key);
    }

    @Override
    public g2.g_2 g(g2.g_2.c_2 key) {
        return f.g(key);
    }

    @Override
    public g2.g_2 j(g2.g_2 context) {
        return f.j(context);
    }
}
