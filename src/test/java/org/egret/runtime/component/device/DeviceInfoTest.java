/*
 * Checks each DeviceInfo query and setter against the Robolectric activity that PlayerTestBase
 * wraps in the player before each test. Inputs are planted through shadows, system settings,
 * sticky broadcasts or reflection on Build.VERSION.SDK_INT. Results are read from the return value
 * or from the activity, window or system service the call acts on. One test destroys the player
 * first to pin down what every call does once no context is left.
 */
package org.egret.runtime.component.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import java.io.File;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.util.List;

import org.egret.runtime.core.AndroidNativePlayer;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

public class DeviceInfoTest extends PlayerTestBase {

    @Test
    public void playerHandsItsActivityToTheJobsUntilDestroyed() throws Exception {
        // The constructor must have stored this very activity as the shared context.
        assertSame(activity, AndroidNativePlayer.getContext());
        player.onDestroy();

        // With the context cleared, each query falls back to a fixed value: -1 for the pixel
        // ratio, null for the id and MAC, empty strings, false and 0, while the setters simply
        // return.
        assertNull(AndroidNativePlayer.getContext());
        assertEquals(-1.0f, DeviceInfo.getDevicePixelRatio(), 0f);
        assertNull(DeviceInfo.getDeviceId());
        assertNull(DeviceInfo.getMacAddress());
        assertEquals("", DeviceInfo.getBatteryInfo());
        assertFalse(DeviceInfo.setClipboardData("x"));
        assertEquals("", DeviceInfo.getClipboardData());
        assertEquals(0f, DeviceInfo.getScreenBrightness(), 0f);
        DeviceInfo.setScreenBrightness(0.5f);
        DeviceInfo.changeOrientation(100, 200);
        DeviceInfo.setOrientation("landscape");
        DeviceInfo.setKeepScreenOn(true);
        DeviceInfo.vibrate(100);
        // Neither orientation setter may reach the activity once the context is gone, so its
        // request stays unspecified.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void devicePixelRatioIsTheDisplayDensityAndIsKept() {
        // xhdpi gives a density of 2, and changing the density afterwards still reads 2, so the
        // first value is kept; PlayerTestBase resets cachedDevicePixelRatio to -1 so each test
        // measures anew.
        assertEquals(2.0f, DeviceInfo.getDevicePixelRatio(), 0f);
        activity.getResources().getDisplayMetrics().density = 3.0f;
        assertEquals(2.0f, DeviceInfo.getDevicePixelRatio(), 0f);
    }

    @Test
    public void architectureAndAndroidVersion() {
        assertEquals(System.getProperty("os.arch"), DeviceInfo.getosarch());
        // 35 is the SDK level these tests run at, and macAddressOnEachApiPath puts SDK_INT back to
        // it.
        assertEquals(35, DeviceInfo.getBuildVersion());
    }

    @Test
    public void orientationFromASize() {
        // A first argument below the second requests landscape and the reverse requests portrait:
        // 480 and 800 give landscape, 800 and 480 give portrait.
        DeviceInfo.changeOrientation(480, 800);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        DeviceInfo.changeOrientation(800, 480);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void orientationByEachName() {
        // "landscape" lets the sensor choose either landscape side, "landscapeLeft" maps to
        // reverse landscape and "landscapeRight" maps to plain landscape.
        DeviceInfo.setOrientation("landscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        DeviceInfo.setOrientation("landscapeLeft");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());
        DeviceInfo.setOrientation("landscapeRight");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        DeviceInfo.setOrientation("portrait");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void deviceIdComesFromTheTelephonyManager() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        assertEquals("356938035643809", DeviceInfo.getDeviceId());
    }

    @Test
    public void macAddressOnEachApiPath() throws Exception {
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("0A:1B:2C:3D:4E:5F");
        shadowOf(wifi).setConnectionInfo(info);
        try {
            // SDK_INT is rewritten to drive each branch. At 22 the address comes from the Wi-Fi
            // connection info, and a reported 02:00:00:00:00:00 is expected to come back as null.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
            assertEquals("0A:1B:2C:3D:4E:5F", DeviceInfo.getMacAddress());
            shadowOf(info).setMacAddress("02:00:00:00:00:00");
            assertNull(DeviceInfo.getMacAddress());

            // At 23 the address is the trimmed first line of /sys/class/net/wlan0/address, or an
            // empty string when that file can't be read or is empty. The expected value is
            // computed from the same file, so the test holds on any host.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
            File sysfs = new File("/sys/class/net/wlan0/address");
            List<String> lines = sysfs.canRead() ? Files.readAllLines(sysfs.toPath()) : List.of();
            assertEquals(lines.isEmpty() ? "" : lines.get(0).trim(), DeviceInfo.getMacAddress());
        } finally {
            // The finally block restores 35 so that a failed assertion can't leave the rewritten
            // level for later tests.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }

        // At 35 the address comes from the wlan0 network interface as upper-case two-digit hex
        // pairs joined by colons. It is null when the host has no such interface or address.
        NetworkInterface wlan0 = NetworkInterface.getByName("wlan0");
        byte[] bytes = wlan0 == null ? null : wlan0.getHardwareAddress();
        String expected = null;
        if (bytes != null) {
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) hex.append(hex.length() > 0 ? ":" : "").append(String.format("%02X", b));
            expected = hex.toString();
        }
        assertEquals(expected, DeviceInfo.getMacAddress());
    }

    @Test
    public void keepScreenOnSetsAndClearsTheWindowFlag() {
        // true must set FLAG_KEEP_SCREEN_ON on the window, and false must clear it again.
        DeviceInfo.setKeepScreenOn(true);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        DeviceInfo.setKeepScreenOn(false);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void batteryLevelAndChargingFromTheStickyBroadcast() {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 170)
                .putExtra(BatteryManager.EXTRA_SCALE, 200)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL);
        // The level is a whole-number percent of level over scale: 170 of 200 gives 85, and 1 of 3
        // gives 33. A full battery counts as charging and a discharging one doesn't.
        activity.sendStickyBroadcast(battery);
        assertEquals("{\"level\":\"85\",\"isCharging\":true}", DeviceInfo.getBatteryInfo());

        // New extras go on the same intent, and resending it replaces the sticky broadcast, so the
        // second read sees the new values.
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 1).putExtra(BatteryManager.EXTRA_SCALE, 3)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING);
        activity.sendStickyBroadcast(battery);
        assertEquals("{\"level\":\"33\",\"isCharging\":false}", DeviceInfo.getBatteryInfo());
    }

    @Test
    public void clipboardSetThenGet() {
        assertTrue(DeviceInfo.setClipboardData("hello"));
        assertEquals("hello", DeviceInfo.getClipboardData());

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // A clip that holds only a URI carries no text, so the getter returns an empty string.
        clipboard.setPrimaryClip(ClipData.newRawUri("uri", Uri.parse("content://x/1")));
        assertEquals("", DeviceInfo.getClipboardData());
    }

    @Test
    public void brightnessIsClampedAndFallsBackToTheSystemSetting() {
        // Before any set, the reading comes from the system setting scaled to 0 to 1: 51 gives
        // 51/255 = 0.2.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        assertEquals(0.2f, DeviceInfo.getScreenBrightness(), 1e-6f);

        DeviceInfo.setScreenBrightness(0.5f);
        assertEquals(0.5f, DeviceInfo.getScreenBrightness(), 0f);
        // Set values are clamped to between 0.01 and 1, so 1.5 reads back as 1.0 and 0 reads back
        // as 0.01.
        DeviceInfo.setScreenBrightness(1.5f);
        assertEquals(1.0f, DeviceInfo.getScreenBrightness(), 0f);
        DeviceInfo.setScreenBrightness(0f);
        assertEquals(0.01f, DeviceInfo.getScreenBrightness(), 0f);
    }

    @Test
    public void vibrateForTheGivenMilliseconds() {
        // The vibrator must be running and must have recorded exactly the 300 ms passed in.
        DeviceInfo.vibrate(300);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
    }
}
