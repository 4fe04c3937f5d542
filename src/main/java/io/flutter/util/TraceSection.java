/*
 * Routes every section name through crop before it reaches androidx.tracing.Trace, and offers a
 * scoped form whose construction begins a section and whose close ends it. Synchronous begins and
 * ends must nest in order, while async sections are matched by name and cookie instead.
 */
package io.flutter.util;

/**
 * The constructor calls begin(name) and close() calls end(), so try-with-resources pairs the two calls
 * around its block.
 */
public final class TraceSection implements AutoCloseable {
    public static TraceSection scoped(String name) {
        return new TraceSection(name);
    }

    private TraceSection(String name) {
        begin(name);
    }

    @Override
    public void close() {
        end();
    }

    public static void begin(String name) {
        androidx.tracing.Trace.beginSection(crop(name));
    }

    public static void beginAsyncSection(String name, int cookie) {
        androidx.tracing.Trace.beginAsyncSection(crop(name), cookie);
    }

    // Names of 124 characters or more are cut to 124 and get a trailing "...".
    private static String crop(String name) {
        return name.length() >= 124 ? name.substring(0, 124) + "..." : name;
    }

    public static void end() {
        androidx.tracing.Trace.endSection();
    }

    /**
     * Cropping here just as in beginAsyncSection means a long name ends the very section it began.
     */
    public static void endAsyncSection(String name, int cookie) {
        androidx.tracing.Trace.endAsyncSection(crop(name), cookie);
    }
}
