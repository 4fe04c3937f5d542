package com.norvolin.cadence;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.EventChannel;

/**
 * Foreground service that holds the auto-dialer state (number list, cursor, timing). A single
 * settled-call signal fires per dial cycle once the phone returns to IDLE after a call,
 * regardless of how short or long it was.
 */
public final class CallService extends Service {

    private static final String ACTION_START = "com.norvolin.cadence.START";
    private static final String ACTION_PAUSE = "com.norvolin.cadence.PAUSE";
    private static final String ACTION_RESUME = "com.norvolin.cadence.RESUME";
    private static final String ACTION_NEXT = "com.norvolin.cadence.NEXT";
    private static final String ACTION_STOP = "com.norvolin.cadence.STOP";

    private static final String CHANNEL_ID = "auto_dialer_channel";
    private static final int NOTIFICATION_ID = 1001;

    /** Callback invoked with a state map when the dial cadence progresses. */
    private static EventChannel.EventSink callback;

    private final List<String> numbers = new ArrayList<>();
    private int index;
    private long delayMs = 2000L;
    private boolean stepMode;
    private boolean paused;
    private boolean active;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * There is a single instance so that removeCallbacks can cancel any pending dial.
     */
    private final Runnable dialRunnable = this::dialNext;

    // Call-lifecycle tracking. state is one of TelephonyManager.CALL_STATE_IDLE/RINGING/OFFHOOK.
    private int state = TelephonyManager.CALL_STATE_IDLE;
    private long callStartMs;

    private final BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) return;
            final String stateExtra = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            final int newState;
            if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateExtra)) {
                newState = TelephonyManager.CALL_STATE_OFFHOOK;
            } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateExtra)) {
                newState = TelephonyManager.CALL_STATE_RINGING;
            } else {
                // A missing or unrecognised extra counts as IDLE.
                newState = TelephonyManager.CALL_STATE_IDLE;
            }
            onCallState(newState);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createNotificationChannel();
        androidx.core.content.ContextCompat.registerReceiver(
                this,
                phoneStateReceiver,
                new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED),
                androidx.core.content.ContextCompat.RECEIVER_EXPORTED);
    }

    @Override
    public void onDestroy() {
        // Cleared first so that a dial or state change arriving afterwards does nothing. A failed
        // unregister is ignored.
        active = false;
        handler.removeCallbacks(dialRunnable);
        try {
            unregisterReceiver(phoneStateReceiver);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            switch (action) {
                case ACTION_START: {
                    // This resets the whole session. A START during a running session restarts at
                    // index 0.
                    numbers.clear();
                    final List<String> incoming = intent.getStringArrayListExtra("numbers");
                    numbers.addAll(incoming != null ? incoming : kotlin.collections.CollectionsKt.emptyList());
                    index = 0;
                    paused = false;
                    active = true;
                    stepMode = intent.getBooleanExtra("stepMode", false);
                    delayMs = intent.getLongExtra("delayMs", 2000L);
                    // Reset so that a state left over from an earlier session cannot count as a
                    // settled call.
                    callStartMs = 0L;
                    state = TelephonyManager.CALL_STATE_IDLE;
                    // The service must be foreground before the first dial.
                    if (!startForegroundNotification("Cadence — dialing")) {
                        // Foreground-service start was rejected: report it and stop without dialing.
                        active = false;
                        emitStatus("serviceError", "", -1, 0);
                        stopSelf();
                        return START_NOT_STICKY;
                    }
                    dialNext();
                    return START_NOT_STICKY;
                }
                case ACTION_PAUSE:
                    if (!active) {
                        // No dialing session is running.
                        stopSelf();
                        return START_NOT_STICKY;
                    }
                    paused = true;
                    updateNotification("Paused");
                    emitStatus("paused", "", 0, 0);
                    return START_NOT_STICKY;
                case ACTION_RESUME:
                    if (!active) {
                        stopSelf();
                        return START_NOT_STICKY;
                    }
                    paused = false;
                    updateNotification("Cadence — dialing");
                    // During a call the next dial waits for it to settle.
                    if (state != TelephonyManager.CALL_STATE_OFFHOOK) dialNext();
                    return START_NOT_STICKY;
                case ACTION_NEXT:
                    if (!active) {
                        stopSelf();
                        return START_NOT_STICKY;
                    }
                    // This does not advance index itself. After a settled call in step mode, index
                    // already points at the next number.
                    paused = false;
                    updateNotification("Cadence — dialing");
                    // During a call the next dial waits for it to settle.
                    if (state != TelephonyManager.CALL_STATE_OFFHOOK) dialNext();
                    return START_NOT_STICKY;
                case ACTION_STOP:
                    // onDestroy then clears active and cancels any pending dial.
                    stopSelf();
                    return START_NOT_STICKY;
                default:
                    break;
            }
        }
        // No or unknown action: only keep running if a dialing session is already active.
        if (active) {
            return START_NOT_STICKY;
        }
        stopSelf();
        return START_NOT_STICKY;
    }

    private Notification buildNotification(String text) {
        // Request codes 0 and 1 keep the two PendingIntents from replacing each other.
        final PendingIntent contentIntent = PendingIntent.getActivity(
                this, 0, new Intent(this, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        final PendingIntent stopIntent = PendingIntent.getService(
                this, 1, new Intent(this, CallService.class).setAction(ACTION_STOP),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Cadence")
                .setContentText(text)
                .setSmallIcon(android.R.drawable.ic_menu_call)
                .setContentIntent(contentIntent)
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, "Stop", stopIntent)
                .setOngoing(true)
                .build();
    }

    private void createNotificationChannel() {
        // Notification channels only exist from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID, "Cadence",
                    NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("Cadence dialer foreground service");
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    private void updateNotification(String text) {
        getSystemService(NotificationManager.class)
                .notify(NOTIFICATION_ID, buildNotification(text));
    }

    /** Promote to a foreground service, returning false if the system rejects it. */
    private boolean startForegroundNotification(String text) {
        try {
            startForeground(NOTIFICATION_ID, buildNotification(text));
            return true;
        } catch (Exception e) {
            // Any failure to go foreground is reported to the caller instead of escaping.
            return false;
        }
    }

    private void dialNext() {
        // A posted dialRunnable becomes a no-op while the service is paused or inactive.
        if (!active || paused) return;
        // A dial made now (on resume, next or start) replaces one still waiting out its delay.
        handler.removeCallbacks(dialRunnable);
        if (index >= numbers.size()) {
            // The index is the last position. An empty list reports -1.
            emitStatus("completed", "All", numbers.size() - 1, 0);
            stopSelf();
            return;
        }
        final String number = numbers.get(index);
        emitStatus("calling", number, index, 0);
        try {
            final Intent dial = new Intent(Intent.ACTION_CALL);
            dial.setData(Uri.parse("tel:" + number));
            dial.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // No follow-up dial is scheduled here.
            startActivity(dial);
            // The next dial is driven by the OFFHOOK→IDLE transition in onCallState().
        } catch (Exception e) {
            // The call could not be started: emit a distinct 'failed' event, then advance past it
            // after the usual delay.
            emitStatus("failed", number, index, 0);
            // Skip the failed number. The next attempt uses the same delay as after a settled
            // call.
            index++;
            handler.postDelayed(dialRunnable, delayMs);
        }
    }

    /**
     * Feed a phone-state change through the call-lifecycle tracker. Exactly one call-settled event
     * is emitted per dial cycle, on the OFFHOOK→IDLE transition, regardless of how fast the other
     * side connected or hung up.
     */
    private void onCallState(int newState) {
        // Outside a session the state is still recorded, so the first later change compares
        // against the real state.
        if (!active || index >= numbers.size()) {
            state = newState;
            return;
        }
        // Repeated broadcasts of the same state are ignored, so each transition is handled once.
        if (newState == state) return;

        final int prev = state;
        state = newState;

        if (prev == TelephonyManager.CALL_STATE_OFFHOOK
                && newState == TelephonyManager.CALL_STATE_IDLE) {
            // Call settled: log it as attempted and move on.
            final String number = kotlin.collections.CollectionsKt.getOrNull(numbers, index) != null ? numbers.get(index) : "";
            final int attempted = index;
            // Going off-hook at 10000 ms and idle at 73500 ms gives 63 s, since integer division
            // truncates. The result is 0 when no OFFHOOK was timed.
            final int duration = (int) (callStartMs > 0
                    ? (SystemClock.elapsedRealtime() - callStartMs) / 1000 : 0);
            callStartMs = 0;
            emitStatus("completed", number, attempted, duration);

            index++;
            // Cancels any dial already queued, so at most one is pending.
            handler.removeCallbacks(dialRunnable);
            if (index >= numbers.size()) {
                emitStatus("completed", "All", numbers.size() - 1, 0);
                stopSelf();
            } else if (stepMode) {
                // Step mode: wait for the user before dialing the next number.
                paused = true;
                updateNotification("Log the outcome, then continue");
                emitStatus("awaiting", number, attempted, 0);
            } else if (!paused) {
                handler.postDelayed(dialRunnable, delayMs);
            }
        } else if (newState == TelephonyManager.CALL_STATE_OFFHOOK) {
            // Call went off-hook: start timing it and report the number being called.
            callStartMs = SystemClock.elapsedRealtime();
            final String number = kotlin.collections.CollectionsKt.getOrNull(numbers, index) != null ? numbers.get(index) : "";
            emitStatus("calling", number, index, 0);
        }
    }

    private void emitStatus(String status, String number, int attemptedIndex, int duration) {
        final Map<String, Object> state = new HashMap<>();
        state.put("status", status);
        state.put("number", number);
        state.put("index", attemptedIndex);
        state.put("durationSec", duration);
        // An exception thrown by the callback must not interrupt dialing.
        try {
            if (callback != null) callback.success(state);
        } catch (Exception ignored) {
        }
    }

    /**
     * Lets state changes from outside the receiver pass through the same tracker.
     */
    public static void dispatchCallState(final CallService service,
                                         final int state) {
        service.onCallState(state);
    }

    public static void assignCallback(final EventChannel.EventSink sink) {
        callback = sink;
    }

    public static final class Companion {
        private Companion() {
        }

        public void setEventSink(final EventChannel.EventSink callback) {
            assignCallback(callback);
        }
    }

    public static final Companion companion = new Companion();
}
