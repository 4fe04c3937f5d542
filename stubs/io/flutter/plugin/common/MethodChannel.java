/* Stand-in for Flutter's method channel, which no registry here serves. */
package io.flutter.plugin.common;

public final class MethodChannel {

    /** Handles one method call from Dart. */
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** The reply to one method call. */
    public interface Result {
        /** Replies with a value. */
        void success(Object value);

        /** Replies that the method is not implemented. */
        void notImplemented();
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Registers the handler of this channel's method calls. */
    public void setMethodCallHandler(MethodCallHandler handler) {
        // A null handler stays registered here and later calls throw, while in Flutter null
        // unregisters the handler.
        messenger.setMethodCallHandler(name, handler);
    }
}
