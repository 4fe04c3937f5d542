/* Stand-in for Flutter's event channel, which no registry here serves. */
package io.flutter.plugin.common;

public final class EventChannel {

    /** Starts and stops the events of a channel when Dart listens and cancels. */
    public interface StreamHandler {
        /** Dart cancelled. */
        void onCancel(Object arguments);

        /** Dart listens; events go to the sink. */
        void onListen(Object arguments, EventSink events);
    }

    /** The sink through which the app sends events to Dart. */
    public interface EventSink {
        /**
         * Has only success, while Flutter's sink also has error and endOfStream.
         */
        void success(Object event);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Registers the handler of this channel's listening. */
    public void setStreamHandler(StreamHandler handler) {
        messenger.setStreamHandler(name, handler);
    }
}
