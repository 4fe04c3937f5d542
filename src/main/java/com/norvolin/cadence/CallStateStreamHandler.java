package com.norvolin.cadence;

import v1.d_2;

/**
 * Stores the event sink on the shared companion; the other callback resets it to null.
 */
public final class CallStateStreamHandler implements d_2.d_3 {

    @Override
    public void a(Object arguments) {
        CallService.companion.setEventSink(null);
    }

    @Override
    public void b(Object arguments, d_2.b_2 events) {
        CallService.companion.setEventSink(events);
    }

    CallStateStreamHandler() {}
}
