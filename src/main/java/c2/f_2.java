package c2;

/**
 * The constructor calls a(name) and close() calls e(), so try-with-resources pairs the two calls
 * around its block.
 */
public final class f_2 implements AutoCloseable {
    public static f_2 h(String name) {
        return new f_2(name);
    }

    private f_2(String name) {
        a(name);
    }

    @Override
    public void close() {
        e();
    }

    public static void a(String name) {
        androidx.tracing.Trace.beginSection(d(name));
    }

    public static void b(String name, int cookie) {
        androidx.tracing.Trace.beginAsyncSection(d(name), cookie);
    }

    // Names of 124 characters or more are cut to 124 and get a trailing "...".
    private static String d(String name) {
        return name.length() >= 124 ? name.substring(0, 124) + "..." : name;
    }

    public static void e() {
        androidx.tracing.Trace.endSection();
    }

    public static void g(String name, int cookie) {
        androidx.tracing.Trace.endAsyncSection(d(name), cookie);
    }
}
