/*
 * Stand-in for Flutter's messenger, which no registry here serves. The app's channels register
 * their handlers on it by name; Dart's side (the example and the tests) sends method calls and
 * listens to event channels through it. Values pass as Java objects, with no codec.
 */
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public final class BinaryMessenger {

    /** The reply Dart receives when a handler answers "not implemented". */
    public static final Object NOT_IMPLEMENTED = new Object() {
        @Override
        public String toString() {
            return "not implemented";
        }
    };

    private final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        methodHandlers.put(channel, handler);
    }

    void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        streamHandlers.put(channel, handler);
    }

    /** Dart's side: sends a method call with its arguments to a channel and returns the reply. */
    public Object invokeMethod(String channel, String method, Map<String, Object> arguments) {
        final Object[] reply = new Object[1];
        // A channel with no handler throws NullPointerException here, whereas in Flutter Dart gets
        // an empty reply and raises MissingPluginException; a handler that replies after
        // onMethodCall returns leaves null as the result.
        methodHandlers.get(channel).onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object value) {
                reply[0] = value;
            }

            @Override
            public void notImplemented() {
                reply[0] = NOT_IMPLEMENTED;
            }
        });
        return reply[0];
    }

    /** Dart's side: listens to an event channel; each event the app sends reaches the sink. */
    public void listen(String channel, Object arguments, EventChannel.EventSink sink) {
        streamHandlers.get(channel).onListen(arguments, sink);
    }

    /** Dart's side: cancels its listening to an event channel. */
    public void cancel(String channel, Object arguments) {
        streamHandlers.get(channel).onCancel(arguments);
    }
}
