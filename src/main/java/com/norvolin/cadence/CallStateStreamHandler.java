/*
 * Connects the Flutter call-state event stream to CallService: when Dart starts listening, the
 * event sink goes to CallService.companion, and it is set back to null on cancel.
 */
package com.norvolin.cadence;

import io.flutter.plugin.common.EventChannel;

public final class CallStateStreamHandler implements EventChannel.StreamHandler {

    @Override
    public void onCancel(Object arguments) {
        CallService.companion.setEventSink(null);
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        CallService.companion.setEventSink(events);
    }

    CallStateStreamHandler() {}
}
