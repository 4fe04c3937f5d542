/*
 * Runs one whole dialing session as a console walkthrough: it requests and grants the app's
 * permissions, starts dialing from system properties, then plays the phone until the completed All
 * event arrives. Each dialed number is answered for seven seconds, an awaiting session is
 * continued, and otherwise the clock moves on by 100 ms.
 */
package com.norvolin.cadence;

import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric launches MainActivity and this plays Dart and the phone around it for one
 * dialing session, with -Dnumbers=a,b,c, -DstepMode=true|false and -DdelayMs=n. Each call is
 * answered and hung up after a few seconds. Kept out of the default test run by its name.
 */
@RunWith(RobolectricTestRunner.class)
public class DialingExample {

    @Test
    public void dial() {
        Phone phone = new Phone(true);
        phone.call("requestPermissions", null);
        // The user allows what the app asked for.
        shadowOf(phone.application).grantPermissions(
                shadowOf(phone.activity).getLastRequestedPermission().requestedPermissions);
        System.out.println("hasPermissions: " + phone.call("hasPermissions", null));

        Map<String, Object> arguments = new HashMap<>();
        // Unset properties give three numbers, stepMode false and a 2000 ms delay.
        arguments.put("numbers", Arrays.asList(System.getProperty("numbers", "5550101,5550102,5550103").split(",")));
        arguments.put("stepMode", Boolean.getBoolean("stepMode"));
        arguments.put("delayMs", Integer.getInteger("delayMs", 2000));
        System.out.println("startDialing: " + phone.call("startDialing", arguments));

        // Phone prints each event as it arrives, since it was built with print set to true.
        while (!phone.lastEvent().startsWith("completed All")) {
            String number = phone.dialled();
            if (number != null) {
                System.out.println("phone: " + number + " answers");
                phone.state(TelephonyManager.EXTRA_STATE_OFFHOOK);
                phone.advance(Duration.ofSeconds(7));
                System.out.println("phone: " + number + " hangs up");
                phone.state(TelephonyManager.EXTRA_STATE_IDLE);
            } else if (phone.lastEvent().startsWith("awaiting")) {
                System.out.println("continueDialing: " + phone.call("continueDialing", null));
            } else if (phone.service == null) {
                // Without this check a session that stopped early would leave the loop advancing
                // the clock forever.
                throw new IllegalStateException("the session ended before completed All");
            } else {
                phone.advance(Duration.ofMillis(100));
            }
        }
    }
}
