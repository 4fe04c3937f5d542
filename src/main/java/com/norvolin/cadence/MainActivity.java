/*
 * Hosts the Flutter engine and gives Dart access to native phone features through two channels: a
 * method channel for commands and an event channel for call state. Dialing commands are not run
 * here. Each one becomes an Intent with an action string sent to CallService, so the activity
 * keeps no dialing state of its own. The other commands check or request runtime permissions, open
 * system settings screens by trying ordered lists of fallback Intents, launch view or call
 * Intents, and read the platform call log into a list of maps. Each handled command replies once
 * through result.success, and unmatched names get notImplemented.
 */
package com.norvolin.cadence;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.CallLog;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import kotlin.TuplesKt;

import kotlin.collections.MapsKt;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.io.CloseableKt;

import kotlin.jvm.internal.Intrinsics;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class MainActivity extends FlutterActivity {

    private final String methodChannelName = "com.norvolin.cadence/call";
    private final String callStateChannelName = "com.norvolin.cadence/callState";
    /**
     * Separate request codes for the general runtime-permission prompt and the call-log prompt, so
     * the two requests carry different codes.
     */
    private final int permissionRequestCode = 100;
    private final int callLogRequestCode    = 101;

    /**
     * Registra el MethodChannel y el EventChannel sobre el engine de Flutter.
     *
     * @param flutterEngine el engine de Flutter recibido como argumento.
     */
    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        // Throws at once on a null engine, before super registers anything on it.
        Intrinsics.checkNotNullParameter(flutterEngine, "flutterEngine");
        super.configureFlutterEngine(flutterEngine);

        // Canal de comandos (Dart → Android).
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), methodChannelName).setMethodCallHandler((call, result) -> {
            Intrinsics.checkNotNullParameter(call, "call");
            Intrinsics.checkNotNullParameter(result, "result");
            // A null method name skips the switch and falls through to notImplemented.
            String method = call.method;
            if (method != null) {
                switch (method) {
                    case "startDialing": {
                        // A missing "numbers" argument becomes an empty list, and it is still
                        // forwarded to the service as a START action.
                        List list = (List) call.argument("numbers");
                        if (list == null) {
                            list = kotlin.collections.CollectionsKt.emptyList();
                        }
                        Boolean step = (Boolean) call.argument("stepMode");
                        if (step == null) {
                            step = false;
                        }
                        // Defaults to 2000 ms when absent. The Integer is widened to the long
                        // parameter of startDialing.
                        Integer delay = (Integer) call.argument("delayMs");
                        if (delay == null) {
                            delay = 2000;
                        }
                        startDialing(list, step, delay);
                        // Success means only that the START Intent was handed to the system, not
                        // that any call was placed.
                        result.success(true);
                        return;
                    }
                    case "stopDialing":
                        stopDialing();
                        result.success(true);
                        return;
                    case "pauseDialing":
                        pauseDialing();
                        result.success(true);
                        return;
                    case "resumeDialing":
                        resumeDialing();
                        result.success(true);
                        return;
                    case "continueDialing":
                        // "continueDialing" is forwarded as the NEXT action.
                        sendNextCommand();
                        result.success(true);
                        return;
                    case "hasPermissions":
                        result.success(hasRequiredPermissions());
                        return;
                    case "requestPermissions":
                        requestPermissions();
                        result.success(true);
                        return;
                    case "isIgnoringBatteryOptimizations":
                        result.success(isIgnoringBatteryOptimizations());
                        return;
                    case "openBatterySettings":
                        openBatterySettings();
                        result.success(true);
                        return;
                    case "openUrl": {
                        String url = (String) call.argument("url");
                        if (url == null) {
                            url = "";
                        }
                        openUrl(url);
                        result.success(true);
                        return;
                    }
                    case "openWhatsApp": {
                        String number = (String) call.argument("number");
                        if (number == null) {
                            number = "";
                        }
                        openWhatsApp(number);
                        result.success(true);
                        return;
                    }
                    case "openAutostartSettings":
                        // Replies true only if an autostart screen opened. Opening the app-details
                        // fallback still replies false.
                        result.success(openAutostartSettings());
                        return;
                    case "deviceInfo": {
                        // For example, manufacturer "abc", model "z1", release "13" and SDK 33
                        // give "abc z1 · Android 13 (SDK 33)".
                        StringBuilder b = new StringBuilder()
                                .append(Build.MANUFACTURER)
                                .append(' ')
                                .append(Build.MODEL)
                                .append(" · Android ")
                                .append(Build.VERSION.RELEASE)
                                .append(" (SDK ")
                                .append(Build.VERSION.SDK_INT)
                                .append(')');
                        result.success(b.toString());
                        return;
                    }
                    case "deviceManufacturer": {
                        String manufacturer = Build.MANUFACTURER;
                        if (manufacturer == null) {
                            manufacturer = "";
                        }
                        result.success(manufacturer);
                        return;
                    }
                    case "quickCall": {
                        String number = (String) call.argument("number");
                        if (number == null) {
                            number = "";
                        }
                        quickCall(number);
                        result.success(true);
                        return;
                    }
                    case "getCallLog": {
                        // Read as a Number so the value works whether Dart sends it as an Integer
                        // or a Long. If it is absent, 0 is used, which matches every entry with a
                        // non-negative date.
                        Number sinceArg = (Number) call.argument("sinceMillis");
                        long since = sinceArg == null ? 0L : sinceArg.longValue();
                        Number limitArg = (Integer) call.argument("limit");
                        // Defaults to 3000 rows when the caller gives no limit.
                        int limit = limitArg == null ? 3000 : limitArg.intValue();
                        result.success(getCallLog(since, limit));
                        return;
                    }
                    case "requestCallLogPermission":
                        ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_CALL_LOG"}, callLogRequestCode);
                        // true here only confirms that the prompt was requested. Dart must call
                        // hasCallLogPermission to learn the outcome.
                        result.success(true);
                        return;
                    case "hasCallLogPermission":
                        result.success(ContextCompat.checkSelfPermission(this, "android.permission.READ_CALL_LOG")
                                == PackageManager.PERMISSION_GRANTED);
                        return;
                    case "requestOverlayPermission":
                        requestOverlayPermission();
                        result.success(true);
                        return;
                    case "hasOverlayPermission":
                        result.success(android.provider.Settings.canDrawOverlays(this));
                        return;
                }
            }
            // Reached for a null name and for every unmatched name, since each handled case
            // returns.
            result.notImplemented();
        });

        // Canal de estado (Android → Dart).
        new EventChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), callStateChannelName)
                .setStreamHandler(new CallStateStreamHandler());
    }

    /**
     * The numbers are copied into an ArrayList because putStringArrayListExtra accepts only that
     * type. The delay travels as a long extra.
     */
    private final void startDialing(List numbers, boolean stepMode, long delayMs) {
        Intent serviceIntent = new Intent(this, CallService.class);
        serviceIntent.setAction("com.norvolin.cadence.START");
        serviceIntent.putStringArrayListExtra("numbers", new ArrayList(numbers));
        serviceIntent.putExtra("stepMode", stepMode);
        serviceIntent.putExtra("delayMs", delayMs);
        // ContextCompat uses startForegroundService on API 26 and above and startService below it.
        // On the newer path the platform requires the service to call startForeground soon after
        // starting.
        ContextCompat.startForegroundService(this, serviceIntent);
    }

    private final void stopDialing() {
        Intent serviceIntent = new Intent(this, CallService.class);
        serviceIntent.setAction("com.norvolin.cadence.STOP");
        // STOP, PAUSE, RESUME and NEXT are delivered with plain startService. The service tells
        // them apart by the action string alone.
        startService(serviceIntent);
    }

    private final void pauseDialing() {
        Intent serviceIntent = new Intent(this, CallService.class);
        serviceIntent.setAction("com.norvolin.cadence.PAUSE");
        startService(serviceIntent);
    }

    private final void resumeDialing() {
        Intent serviceIntent = new Intent(this, CallService.class);
        serviceIntent.setAction("com.norvolin.cadence.RESUME");
        startService(serviceIntent);
    }

    private final void sendNextCommand() {
        Intent serviceIntent = new Intent(this, CallService.class);
        serviceIntent.setAction("com.norvolin.cadence.NEXT");
        startService(serviceIntent);
    }

    /**
     * Returns false at the first permission not granted, so every listed permission must be held
     * to get true.
     */
    private final boolean hasRequiredPermissions() {
        List required = kotlin.collections.CollectionsKt.mutableListOf(new String[]{"android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE"});
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // POST_NOTIFICATIONS is a runtime permission only from API 33, so it is checked only
            // there.
            required.add("android.permission.POST_NOTIFICATIONS");
        }
        Iterator iterator = required.iterator();
        while (iterator.hasNext()) {
            if (ContextCompat.checkSelfPermission(this, (String) iterator.next())
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private final void requestPermissions() {
        // Builds the same list as hasRequiredPermissions. The two lists must stay in sync, or a
        // grant here may not satisfy the check there.
        List permissions = kotlin.collections.CollectionsKt.mutableListOf(new String[]{"android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE"});
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add("android.permission.POST_NOTIFICATIONS");
        }
        ActivityCompat.requestPermissions(this, (String[])permissions.toArray(new String[0]), permissionRequestCode);
    }

    /**
     * Below API 23 there is no runtime overlay permission to request, and if it is already granted
     * nothing is opened.
     */
    private final void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (android.provider.Settings.canDrawOverlays(this)) {
            return;
        }
        // A vendor-specific permission editor targeted at this package, tried as the third
        // fallback.
        Intent miuiEditor = new Intent("miui.intent.action.APP_PERM_EDITOR");
        miuiEditor.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
        miuiEditor.putExtra("extra_pkgname", getPackageName());
        List<Intent> attempts = kotlin.collections.CollectionsKt.listOf(new Intent[]{
                new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + getPackageName())),
                new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION"),
                miuiEditor,
                new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + getPackageName()))
        });
        // Tries each screen in order: this app's overlay page, the general overlay list, the
        // vendor editor, then app details. It stops at the first startActivity that does not
        // throw, such as when no activity matches.
        for (Intent attempt : attempts) {
            try {
                startActivity(attempt);
                return;
            } catch (Exception ignored) {
            }
        }
    }

    private final boolean isIgnoringBatteryOptimizations() {
        // Before API 23 there were no battery optimizations, so the app counts as exempt.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        Object systemService = getSystemService("power");
        // A missing or unexpected power service makes the method report false rather than throw.
        PowerManager pm = (PowerManager) (systemService instanceof PowerManager ? systemService : null);
        return pm != null && pm.isIgnoringBatteryOptimizations(getPackageName());
    }

    /**
     * Tries vendor autostart components in order, and the first one that launches returns true. If
     * none launch, it opens app details as a last resort but returns false.
     */
    private final boolean openAutostartSettings() {
        List<Intent> intents = kotlin.collections.CollectionsKt.listOf(new Intent[]{
                new Intent().setClassName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
                new Intent().setClassName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
                new Intent().setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
                new Intent().setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
                new Intent().setClassName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
                new Intent().setClassName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"),
                new Intent().setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
                new Intent().setClassName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
                new Intent().setClassName("com.oneplus.security", "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity")
        });
        for (Intent intent : intents) {
            try {
                startActivity(intent);
                return true;
            } catch (Exception ignored) {
            }
        }
        try {
            Intent appDetails = new Intent(
                    "android.settings.APPLICATION_DETAILS_SETTINGS",
                    Uri.parse("package:" + getPackageName())
            );
            startActivity(appDetails);
        } catch (Exception ignored) {
        }
        return false;
    }

    private final void openBatterySettings() {
        // On API 23 and above it first asks for this package's exemption directly, then falls back
        // to the general optimization list. Each failure is caught so the next option runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Intent intent = new Intent(
                        "android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS",
                        Uri.parse("package:" + getPackageName())
                );
                startActivity(intent);
                return;
            } catch (Exception ignored) {
            }
            try {
                Intent intent2 = new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
                startActivity(intent2);
                return;
            } catch (Exception ignored) {
            }
        }
        // Reached on older APIs, or when both newer screens failed. Failures here are swallowed,
        // so the call never throws.
        try {
            Intent intent3 = new Intent(
                    "android.settings.APPLICATION_DETAILS_SETTINGS",
                    Uri.parse("package:" + getPackageName())
            );
            startActivity(intent3);
        } catch (Exception ignored) {
        }
    }

    private final void openUrl(String url) {
        // Blank or whitespace-only URLs are ignored instead of firing an empty VIEW Intent.
        if (StringsKt.isBlank(url)) {
            return;
        }
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            // FLAG_ACTIVITY_NEW_TASK launches the viewer in its own task. A missing handler or a
            // malformed Uri is swallowed.
            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception ignored) {
        }
    }

    private final void openWhatsApp(String number) {
        // Keeps only the digits, so "+34 600-12 34" becomes "346001234". A number with no digits
        // returns without launching anything.
        String digits = new Regex("[^0-9]").replace(number, "");
        if (digits.length() == 0) {
            return;
        }
        String url = "https://wa.me/" + digits;
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception ignored) {
        }
    }

    /**
     * ACTION_CALL places the call immediately, without the dialer's confirmation. It needs
     * CALL_PHONE, and without that permission the SecurityException is caught and nothing happens.
     */
    private final void quickCall(String number) {
        if (StringsKt.isBlank(number)) {
            return;
        }
        try {
            // The number goes into the tel: URI as given, without encoding.
            Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + number));
            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns an empty list when READ_CALL_LOG is not granted. Otherwise it queries entries with a
     * date at or after sinceMillis, newest first.
     */
    private final List getCallLog(long sinceMillis, int limit) {
        boolean granted = ContextCompat.checkSelfPermission(this,
                "android.permission.READ_CALL_LOG") == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            return kotlin.collections.CollectionsKt.emptyList();
        }
        List entries = new ArrayList();
        // Each row becomes a map with keys number, name, type, date, duration and sim, and the sim
        // value comes from subscription_id.
        String[] projection = new String[]{"number", "name", "type", "date", "duration", "subscription_id"};
        try {
            Cursor cursor = getContentResolver().query(
                    CallLog.Calls.CONTENT_URI,
                    projection,
                    "date >= ?",
                    new String[]{String.valueOf(sinceMillis)},
                    "date DESC"
            );
            // A null cursor means the provider returned nothing, so the still-empty list is
            // returned.
            if (cursor == null) {
                return entries;
            }
            // Holds any failure from the loop so closeFinally can close the cursor and attach a
            // close failure to it rather than hide it.
            Throwable ex = null;
            try {
                int ni = cursor.getColumnIndex("number");
                int ci = cursor.getColumnIndex("name");
                int ti = cursor.getColumnIndex("type");
                int di = cursor.getColumnIndex("date");
                int dur = cursor.getColumnIndex("duration");
                int si = cursor.getColumnIndex("subscription_id");
                int n = 0;
                while (true) {
                    // Stops at the end of the rows or once limit entries are added. With limit 2
                    // and five matching rows, only the two newest are returned, and a limit of 0
                    // or less returns none.
                    if (!cursor.moveToNext() || n >= limit) {
                        break;
                    }
                    String numberStr = cursor.getString(ni);
                    if (numberStr == null) {
                        numberStr = "";
                    }
                    // The name and subscription columns are read only when their index is not -1.
                    // Absent or null values become "".
                    String nameStr = ci >= 0 ? cursor.getString(ci) : null;
                    if (nameStr == null) {
                        nameStr = "";
                    }
                    String simStr = si >= 0 ? cursor.getString(si) : null;
                    if (simStr == null) {
                        simStr = "";
                    }
                    entries.add(MapsKt.mapOf(new kotlin.Pair[]{
                            TuplesKt.to("number", numberStr),
                            TuplesKt.to("name", nameStr),
                            TuplesKt.to("type", cursor.getInt(ti)),
                            TuplesKt.to("date", cursor.getLong(di)),
                            TuplesKt.to("duration", cursor.getInt(dur)),
                            TuplesKt.to("sim", simStr)
                    }));
                    n = n + 1;
                }
            } catch (Throwable t) {
                ex = t;
                throw t;
            } finally {
                CloseableKt.closeFinally(cursor, ex);
            }
            return entries;
        } catch (Exception ignored) {
            return entries;
        }
    }
}
