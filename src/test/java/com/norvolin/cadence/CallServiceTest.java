/*
 * Drives CallService through Phone: each test starts a session over the method channel with a 2000
 * ms delay, then plays call states and moves the clock, checking which numbers are dialed and
 * which events reach the call-state channel. talk models an answered call as off-hook for a
 * duration, then idle.
 */
package com.norvolin.cadence;

import static android.telephony.TelephonyManager.EXTRA_STATE_IDLE;
import static android.telephony.TelephonyManager.EXTRA_STATE_OFFHOOK;
import static android.telephony.TelephonyManager.EXTRA_STATE_RINGING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallServiceTest {

    private final Phone phone = new Phone(false);

    private void start(boolean stepMode, String... numbers) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("numbers", Arrays.asList(numbers));
        arguments.put("stepMode", stepMode);
        arguments.put("delayMs", 2000);
        assertEquals(true, phone.call("startDialing", arguments));
    }

    private void talk(Duration duration) {
        phone.state(EXTRA_STATE_OFFHOOK);
        phone.advance(duration);
        phone.state(EXTRA_STATE_IDLE);
    }

    @Test
    public void startDialingDialsEachNumberAfterTheDelayAndReportsEachCall() {
        start(false, "111", "222");
        // The first number is dialed as soon as the session starts, with no advance of the clock.
        assertEquals("111", phone.dialled());
        talk(Duration.ofMillis(63500));
        // 1999 ms after the call settles nothing is dialed, and the final 1 ms reaches the 2000 ms
        // delay, pinning the boundary.
        phone.advance(Duration.ofMillis(1999));
        assertNull(phone.dialled());
        phone.advance(Duration.ofMillis(1));
        assertEquals("222", phone.dialled());
        talk(Duration.ofSeconds(5));

        // Each number is reported calling twice, at dial and again at off-hook, then completed in
        // whole seconds, so 63500 ms gives 63; completed All closes the session at the last index,
        // and by then the service has stopped itself.
        assertEquals(Arrays.asList("calling 111 0 0", "calling 111 0 0", "completed 111 0 63",
                "calling 222 1 0", "calling 222 1 0", "completed 222 1 5", "completed All 1 0"), phone.events);
        assertNull(phone.service);
    }

    @Test
    public void cancellingTheListenerStopsTheEvents() {
        // Cancelling Dart's listener before starting leaves dialing working but delivers no events
        // to record.
        phone.dart.cancel(Phone.CALL_STATE, null);
        start(false, "111");
        assertEquals("111", phone.dialled());
        assertTrue(phone.events.isEmpty());
    }

    @Test
    public void aCallSettlingWhilePausedQueuesNoDialAndResumeDialsTheNext() {
        start(false, "111", "222", "333");
        phone.dialled();
        assertEquals(true, phone.call("pauseDialing", null));
        talk(Duration.ofSeconds(3));
        // The call settles and is reported while paused, but 10 s more shows that no next dial was
        // scheduled.
        phone.advance(Duration.ofSeconds(10));
        assertNull(phone.dialled());

        assertEquals(true, phone.call("resumeDialing", null));
        // Resuming after the call has settled dials the next number immediately instead of waiting
        // out the delay.
        assertEquals("222", phone.dialled());
        // Event 0 is the dial-time calling for 111, so the slice starts at the pause, whose empty
        // number leaves a double space.
        assertEquals(Arrays.asList("paused  0 0", "calling 111 0 0", "completed 111 0 3", "calling 222 1 0"),
                phone.events.subList(1, 5));

        // A pause and resume while the next dial waits out its delay dial that number once.
        talk(Duration.ofSeconds(3));
        phone.call("pauseDialing", null);
        phone.call("resumeDialing", null);
        assertEquals("333", phone.dialled());
        phone.advance(Duration.ofSeconds(10));
        // These extra 10 s prove the delayed dial was not also left pending beside the one made on
        // resume.
        assertNull(phone.dialled());
        // Resumed during a call, it dials nothing until the call settles.
        phone.state(EXTRA_STATE_OFFHOOK);
        phone.call("pauseDialing", null);
        phone.call("resumeDialing", null);
        assertNull(phone.dialled());
    }

    @Test
    public void stepModeAwaitsAfterEachCallUntilContinue() {
        start(true, "111", "222");
        phone.dialled();
        talk(Duration.ofSeconds(4));
        phone.advance(Duration.ofSeconds(10));
        // In step mode the settled call's number and index are reported as awaiting, and nothing
        // is dialed even after 10 s.
        assertEquals("awaiting 111 0 0", phone.lastEvent());
        assertNull(phone.dialled());

        assertEquals(true, phone.call("continueDialing", null));
        assertEquals("222", phone.dialled());
    }

    @Test
    public void stopDialingAndTheNotificationsStopActionEndTheSession() {
        start(false, "111", "222");
        // The foreground notification names the app, opens MainActivity when tapped and carries
        // Stop as its first action.
        Notification notification = shadowOf(phone.service.get()).getLastForegroundNotification();
        assertEquals("Cadence", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Cadence — dialing", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(new ComponentName(phone.application, MainActivity.class),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent());
        assertEquals("Stop", notification.actions[0].title);

        phone.deliver(shadowOf(notification.actions[0].actionIntent).getSavedIntent());
        assertNull(phone.service);

        start(false, "111", "222");
        assertEquals(true, phone.call("stopDialing", null));
        assertNull(phone.service);
        phone.advance(Duration.ofMinutes(1));
        assertEquals("111", phone.dialled());
        assertEquals("111", phone.dialled());
        // After the second session is stopped a minute passes, yet only the two 111 dials already
        // made turn up, one per session, and 222 is never dialed.
        assertNull(phone.dialled());
    }

    @Test
    public void aNumberThatCannotBeDialledFailsAndTheNextIsDialledAfterTheDelay() {
        // With activity checks on, only tel:222 is given a resolver, so dialing 111 fails.
        shadowOf(phone.application).checkActivities(true);
        shadowOf(phone.application.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_CALL, Uri.parse("tel:222")), new ResolveInfo());
        start(false, "111", "222");
        assertEquals("failed 111 0 0", phone.lastEvent());
        phone.advance(Duration.ofMillis(1999));
        assertEquals("failed 111 0 0", phone.lastEvent());
        // The next number still waits the full 2000 ms after a failure.
        phone.advance(Duration.ofMillis(1));
        assertEquals("222", phone.dialled());
    }

    @Test
    public void phoneStateRules() {
        start(false, "111", "222", "333");
        phone.dialled();
        // Ringing then idle settles nothing.
        phone.state(EXTRA_STATE_RINGING);
        phone.state(EXTRA_STATE_IDLE);
        // A repeated state is ignored: the call is timed from the first off-hook.
        phone.state(EXTRA_STATE_OFFHOOK);
        phone.advance(Duration.ofSeconds(2));
        phone.state(EXTRA_STATE_OFFHOOK);
        phone.advance(Duration.ofSeconds(2));
        phone.state(EXTRA_STATE_IDLE);
        phone.state(EXTRA_STATE_IDLE);
        List<String> settled = phone.events.stream().filter(e -> e.startsWith("completed")).toList();
        // Duration runs from the first off-hook to the first idle, 2 s plus 2 s, so the repeated
        // states add nothing.
        assertEquals(Arrays.asList("completed 111 0 4"), settled);

        // A START during a session restarts at index 0.
        phone.advance(Duration.ofSeconds(2));
        assertEquals("222", phone.dialled());
        start(false, "444", "555");
        assertEquals("calling 444 0 0", phone.lastEvent());
        assertEquals("444", phone.dialled());
    }
}
