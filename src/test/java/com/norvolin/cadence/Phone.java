/*
 * Harness for the app's tests: build one per test, drive the app with call, deliver, state and
 * advance, and observe it through events, dialled, lastEvent and service. Every path that can
 * start or run the service ends by settling, so service becomes null as soon as CallService has
 * stopped itself.
 */
package com.norvolin.cadence;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * Plays the hosts around the app under Robolectric: Dart, through the stand-in messenger, listening
 * on the call-state channel; Android, handing each service intent to CallService; and the phone,
 * broadcasting call states and running the clock.
 */
final class Phone {

    static final String CALL = "com.norvolin.cadence/call";
    static final String CALL_STATE = "com.norvolin.cadence/callState";

    final Application application = RuntimeEnvironment.getApplication();
    /**
     * The activity must be set up before its engine's messenger can be read on the next line, so
     * these initializers depend on their order.
     */
    final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    final BinaryMessenger dart = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    /** Each event as "status number index durationSec". */
    final List<String> events = new ArrayList<>();
    /**
     * Null whenever no CallService is alive; it is created by the first delivered intent and
     * cleared by settle.
     */
    ServiceController<CallService> service;
    /**
     * Keeps counting across service restarts, so every startCommand gets a new id.
     */
    private int startId;

    Phone(boolean print) {
        dart.listen(CALL_STATE, null, event -> {
            Map<?, ?> state = (Map<?, ?>) event;
            // A missing key prints as null, while an empty string leaves a double space.
            String line = state.get("status") + " " + state.get("number") + " " + state.get("index") + " "
                    + state.get("durationSec");
            events.add(line);
            if (print) {
                System.out.println("event: " + line);
            }
        });
    }

    /** Dart's method call; Android then starts the services it asked for. */
    Object call(String method, Map<String, Object> arguments) {
        Object reply = dart.invokeMethod(CALL, method, arguments);
        // Starting services after the reply lets any service the method asked for run before the
        // test checks anything.
        startServices();
        return reply;
    }

    /** Hands each started service intent to CallService, as Android does, and ends a stopped one. */
    void startServices() {
        Intent intent;
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            deliver(intent);
        }
    }

    void deliver(Intent intent) {
        if (service == null) {
            service = Robolectric.buildService(CallService.class).create();
        }
        service.withIntent(intent).startCommand(0, ++startId);
        settle();
    }

    /** Broadcasts a phone state, as TelephonyManager's EXTRA_STATE value. */
    void state(String state) {
        application.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        // A zero advance runs the broadcast receiver and whatever it posts at once, without moving
        // the clock.
        advance(Duration.ZERO);
    }

    /** Runs the clock forward, with what the main looper has to do in that time. */
    void advance(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        settle();
    }

    /** The number of the next call the app placed (ACTION_CALL tel:), or null. */
    String dialled() {
        Intent intent = shadowOf(application).getNextStartedActivity();
        // Started activities that are not calls are consumed and dropped here, so a test cannot
        // read them afterwards.
        while (intent != null && !Intent.ACTION_CALL.equals(intent.getAction())) {
            intent = shadowOf(application).getNextStartedActivity();
        }
        // For tel:111 the scheme-specific part is 111.
        return intent == null ? null : intent.getData().getSchemeSpecificPart();
    }

    String lastEvent() {
        return events.isEmpty() ? "" : events.get(events.size() - 1);
    }

    private void settle() {
        // Destroying the controller runs onDestroy, and a later deliver then builds a fresh
        // service.
        if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
            service.destroy();
            service = null;
        }
    }
}
