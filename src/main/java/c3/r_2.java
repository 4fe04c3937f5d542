package c3;

/** Continuation that resumes a delegate but reports its own context. */
final class r_2 implements g2.d_2, i2.e_2 {
    private final g2.d_2 e;
    private final g2.g_2 f;

    public r_2(final g2.d_2 continuation, final g2.g_2 context) {
        this.e = continuation;
        this.f = context;
    }

    @Override
    public g2.g_2 c() {
        // This returns f rather than e's context, while resumption still goes to e.
        return f;
    }

    @Override
    public i2.e_2 k() {
        g2.d_2 delegate = this.e;
        // Null when e does not implement i2.e_2.
        return delegate instanceof i2.e_2 ? (i2.e_2) delegate : null;
    }

    @Override
    public void t(Object result) {
        e.t(result);
    }
}
