package com.norvolin.cadence;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import v1.c_2;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void deviceInfoDescribesTheDevice() {
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Phone 9");
        ShadowBuild.setVersionRelease("15");
        c_2 dart = Robolectric.setupActivity(MainActivity.class).getFlutterEngine().k().k();

        assertEquals("Acme Phone 9 · Android 15 (SDK " + Build.VERSION.SDK_INT + ")",
                dart.invokeMethod("com.norvolin.cadence/call", "deviceInfo", null));
    }
}
