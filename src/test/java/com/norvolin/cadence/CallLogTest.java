/*
 * Checks the call-log methods reached through Phone's method channel, against a call-log provider
 * seeded before each test with four outgoing calls. getCallLog always asks for calls from 2000 ms
 * on with a limit of two, and entry builds each expected reply map.
 */
package com.norvolin.cadence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.provider.CallLog;

import calllog.CallLogProvider;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CallLogTest {

    private static final String READ_CALL_LOG = "android.permission.READ_CALL_LOG";

    private final Phone phone = new Phone(false);

    @Before
    public void addCalls() {
        // The provider must be registered before the inserts below, or the resolver has no
        // provider for the call-log authority.
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        addCall("111", "Ann", 1000L, "1");
        addCall("222", "Bob", 2000L, "1");
        addCall("333", "Cy", 3000L, "2");
        addCall("444", null, 4000L, null);
    }

    private void addCall(String number, String name, long date, String subscription) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("name", name);
        values.put("type", CallLog.Calls.OUTGOING_TYPE);
        values.put("date", date);
        // Duration is derived from the date, so each row's value is distinct and predictable: 4000
        // ms gives 40.
        values.put("duration", (int) (date / 100));
        values.put("subscription_id", subscription);
        phone.application.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    private Object getCallLog() {
        Map<String, Object> arguments = new HashMap<>();
        // Newest first with a cap of two, the expected reply is the calls at 4000 and 3000 whether
        // or not the one at exactly 2000 qualifies.
        arguments.put("sinceMillis", 2000L);
        arguments.put("limit", 2);
        return phone.call("getCallLog", arguments);
    }

    private static Map<String, Object> entry(String number, String name, long date, String sim) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("number", number);
        entry.put("name", name);
        entry.put("type", CallLog.Calls.OUTGOING_TYPE);
        entry.put("date", date);
        entry.put("duration", (int) (date / 100));
        // The reply names the subscription sim, unlike the inserted subscription_id column, so
        // entry mirrors the reply rather than the table.
        entry.put("sim", sim);
        return entry;
    }

    @Test
    public void getCallLogGivesTheCallsSinceADateNewestFirstUpToTheLimit() {
        shadowOf(phone.application).grantPermissions(READ_CALL_LOG);
        // The first expected entry shows a null name and a null subscription answered as empty
        // strings.
        assertEquals(Arrays.asList(entry("444", "", 4000L, ""), entry("333", "Cy", 3000L, "2")), getCallLog());
    }

    @Test
    public void theCallLogNeedsReadCallLog() {
        // Without READ_CALL_LOG the check answers false and getCallLog answers an empty list
        // rather than failing.
        assertEquals(false, phone.call("hasCallLogPermission", null));
        assertEquals(List.of(), getCallLog());

        assertEquals(true, phone.call("requestCallLogPermission", null));
        ShadowActivity.PermissionsRequest request = shadowOf(phone.activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{READ_CALL_LOG}, request.requestedPermissions);
        assertEquals(101, request.requestCode);
        // Requesting grants nothing by itself, so the test grants the permission as the user would
        // before the check can answer true.
        shadowOf(phone.application).grantPermissions(READ_CALL_LOG);
        assertEquals(true, phone.call("hasCallLogPermission", null));
    }
}
