/* Stand-in for Flutter's event channel, which no registry here serves. */
package v1;

public final class d_2 {

    /** Starts and stops the events of a channel when Dart listens and cancels. */
    public interface d_3 {
        /** Dart cancelled. */
        void a(Object arguments);

        /** Dart listens; events go to the sink. */
        void b(Object arguments, b_2 events);
    }

    /** The sink through which the app sends events to Dart. */
    public interface b_2 {
        void a(Object event);
    }

    private final c_2 messenger;
    private final String name;

    public d_2(c_2 messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Registers the handler of this channel's listening. */
    public void d(d_3 handler) {
        messenger.setStreamHandler(name, handler);
    }
}
