/*
 * Checks method-channel calls that open screens or report device state, calling through Phone and
 * reading back the activities started. Where a call tries screens in turn, onlyThese decides which
 * intents resolve so each choice can be forced, and started pops launched intents one at a time,
 * so null means nothing more was launched.
 */
package com.norvolin.cadence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;

import io.flutter.plugin.common.BinaryMessenger;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The package URI that the app's settings screens are expected to carry as data.
     */
    private static final String PACKAGE = "package:com.norvolin.cadence";

    private final Phone phone = new Phone(false);

    private Intent started() {
        return shadowOf(phone.application).getNextStartedActivity();
    }

    /** Lets only the given intents start, as on a device where the others have no screen. */
    private void onlyThese(Intent... intents) {
        // With activity checks on, starting an intent that nothing resolves throws
        // ActivityNotFoundException instead of being recorded.
        shadowOf(phone.application).checkActivities(true);
        for (Intent intent : intents) {
            // Explicit intents are registered as components, implicit ones as resolvers for that
            // exact intent, data included.
            if (intent.getComponent() != null) {
                shadowOf(phone.application.getPackageManager()).addActivityIfNotPresent(intent.getComponent());
            } else {
                shadowOf(phone.application.getPackageManager()).addResolveInfoForIntent(intent, new ResolveInfo());
            }
        }
    }

    @Test
    public void deviceInfoDescribesTheDevice() {
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Phone 9");
        ShadowBuild.setVersionRelease("15");

        // The string joins manufacturer, model and release with the SDK level the test runs under.
        assertEquals("Acme Phone 9 · Android 15 (SDK " + Build.VERSION.SDK_INT + ")", phone.call("deviceInfo", null));
        assertEquals("Acme", phone.call("deviceManufacturer", null));
        // An unknown method is answered as not implemented rather than failing.
        assertEquals(BinaryMessenger.NOT_IMPLEMENTED, phone.call("noSuchMethod", null));
    }

    @Test
    public void quickCallOpenUrlAndOpenWhatsAppStartTheirIntents() {
        assertEquals(true, phone.call("quickCall", Map.of("number", "555 0101")));
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number goes into the tel: URI as given, spaces included.
        assertEquals(Uri.parse("tel:555 0101"), call.getData());

        phone.call("openUrl", Map.of("url", "https://example.com/a"));
        Intent url = started();
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        assertEquals(Uri.parse("https://example.com/a"), url.getData());

        phone.call("openWhatsApp", Map.of("number", "+1 (555) 0101"));
        // For the messaging link only the digits are kept, so "+1 (555) 0101" becomes 15550101 in
        // the path.
        assertEquals(Uri.parse("https://wa.me/15550101"), started().getData());

        // Blank, missing, empty and digit-free input start nothing, so started finds no intent
        // after them.
        phone.call("quickCall", Map.of("number", " "));
        phone.call("quickCall", null);
        phone.call("openUrl", Map.of("url", ""));
        phone.call("openWhatsApp", Map.of("number", "call me"));
        assertNull(started());
    }

    @Test
    public void dialPermissionsAreCheckedAndRequestedTogether() {
        shadowOf(phone.application).grantPermissions("android.permission.CALL_PHONE",
                "android.permission.READ_PHONE_STATE");
        // CALL_PHONE, READ_PHONE_STATE and POST_NOTIFICATIONS must all be held, so holding two of
        // the three answers false.
        assertEquals(false, phone.call("hasPermissions", null));
        shadowOf(phone.application).grantPermissions("android.permission.POST_NOTIFICATIONS");
        assertEquals(true, phone.call("hasPermissions", null));

        // All three are asked for in one request with code 100.
        assertEquals(true, phone.call("requestPermissions", null));
        ShadowActivity.PermissionsRequest request = shadowOf(phone.activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{"android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE",
                "android.permission.POST_NOTIFICATIONS"}, request.requestedPermissions);
        assertEquals(100, request.requestCode);
    }

    @Test
    public void overlayPermissionIsAskedOnTheFirstScreenThatStarts() {
        assertEquals(false, phone.call("hasOverlayPermission", null));
        Intent overlayList = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
        // Both the overlay list and the app-details screen resolve, so the first one tried must be
        // the list, without package data.
        onlyThese(overlayList, new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse(PACKAGE)));
        assertEquals(true, phone.call("requestOverlayPermission", null));
        Intent first = started();
        assertEquals(overlayList.getAction(), first.getAction());
        assertNull(first.getData());

        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(true, phone.call("hasOverlayPermission", null));
        // Once the permission is held, requesting again opens nothing.
        phone.call("requestOverlayPermission", null);
        assertNull(started());
    }

    @Test
    public void batterySettingsAskForTheExemptionOrOpenTheNextScreen() {
        assertEquals(false, phone.call("isIgnoringBatteryOptimizations", null));
        shadowOf((PowerManager) phone.application.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations("com.norvolin.cadence", true);
        assertEquals(true, phone.call("isIgnoringBatteryOptimizations", null));

        // With activity checks off, the screen opened is the exemption request for this package,
        // even though the exemption is already held.
        assertEquals(true, phone.call("openBatterySettings", null));
        Intent request = started();
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", request.getAction());
        assertEquals(Uri.parse(PACKAGE), request.getData());

        // When only the general optimization list resolves, that list opens instead.
        onlyThese(new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"));
        phone.call("openBatterySettings", null);
        assertEquals("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS", started().getAction());
    }

    @Test
    public void autostartSettingsOpenAVendorScreenElseTheAppDetails() {
        ComponentName huawei = new ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.optimize.process.ProtectActivity");
        Intent details = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse(PACKAGE));
        // With no vendor screen resolvable the call answers false and falls back to this package's
        // details screen.
        onlyThese(details);
        assertEquals(false, phone.call("openAutostartSettings", null));
        assertEquals(details.getData(), started().getData());

        onlyThese(new Intent().setComponent(huawei));
        // With the vendor component present the call answers true and opens only that screen, with
        // nothing after it.
        assertEquals(true, phone.call("openAutostartSettings", null));
        assertEquals(huawei, started().getComponent());
        assertNull(started());
    }
}
