/* Stand-in for Flutter's method channel, which no registry here serves. */
package v1;

public final class k_2 {

    /** Handles one method call from Dart. */
    public interface c_3 {
        void a(j_2 call, d_3 result);
    }

    /** The reply to one method call. */
    public interface d_3 {
        /** Replies with a value. */
        void a(Object value);

        /** Replies that the method is not implemented. */
        void c();
    }

    private final c_2 messenger;
    private final String name;

    public k_2(c_2 messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Registers the handler of this channel's method calls. */
    public void e(c_3 handler) {
        messenger.setMethodCallHandler(name, handler);
    }
}
