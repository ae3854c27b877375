/*
 * Static helpers that read or change device state for the runtime: display density, CPU
 * architecture, orientation, device identifiers, keep-screen-on, battery, clipboard, brightness
 * and vibration. Each helper that needs a context fetches it from
 * AndroidNativePlayer.getContext(). When that is null, the helper returns a neutral value (null,
 * "", false, 0, -1) or does nothing, and most of them cast the context to Activity.
 * setOrientation, setKeepScreenOn and setScreenBrightness post their window changes through
 * runOnUiThread, while changeOrientation and the readers run on the caller's thread. getMacAddress
 * picks one of three private readers by the SDK level from getBuildVersion, and
 * getDevicePixelRatio keeps its result in a static cache.
 */
package org.egret.runtime.component.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.view.WindowManager;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.egret.runtime.core.AndroidNativePlayer;
import org.json.JSONObject;

public class DeviceInfo {
    /**
     * -1 marks the value as not yet computed; once a positive density has been read it is reused
     * by every later call, so later density changes are not picked up.
     */
    private static float cachedDevicePixelRatio = -1.0f;

    /**
     * Returns the activity's DisplayMetrics density, e.g. 2.0 or 3.0, or -1 when there is no
     * activity.
     */
    public static float getDevicePixelRatio(){
        Activity act = (Activity) AndroidNativePlayer.getContext();
        float dpr;
        if(act == null) dpr=-1.0f;
        else{
            if(cachedDevicePixelRatio > 0.f) {
                dpr= cachedDevicePixelRatio;
            }else {
                Point point = new Point();
                act.getWindowManager().getDefaultDisplay().getRealSize(point);
                cachedDevicePixelRatio= act.getResources().getDisplayMetrics().density;
                dpr = cachedDevicePixelRatio;
            }
        }
        return dpr;
    }

    /**
     * Reports the JVM's os.arch system property as is, without needing a context.
     */
    public static String getosarch(){
        return System.getProperty("os.arch");
    }

    /**
     * 重设横竖屏模式
     */
    public static void changeOrientation(int width, int height) {
        Context context = AndroidNativePlayer.getContext();
        if(context == null) return;

        // A width smaller than the height requests landscape, anything else requests portrait: 720
        // by 1280 gives landscape, while 1280 by 720 or a square gives portrait.
        int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        if (width < height) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        ((Activity) context).setRequestedOrientation(orientation);
    }

    /**
     * Maps the name inside a UI-thread runnable: "landscape" follows the sensor between both
     * landscape sides, "landscapeLeft" gives reverse landscape, "landscapeRight" gives fixed
     * landscape, and any other string, "portrait" included, gives portrait.
     */
    public static void setOrientation(final String orientation) {
        final Activity activity = (Activity)AndroidNativePlayer.getContext();
        if(activity == null) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (orientation.equals("landscape")) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
                else if (orientation.equals("landscapeLeft")) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
                else if (orientation.equals("landscapeRight")) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });
    }


    /**
     * Returns what TelephonyManager.getDeviceId reports, or null without a context; the annotation
     * only silences the lint permission check, so the phone-state permission must still be held at
     * runtime.
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceId() {
        Context ctx = AndroidNativePlayer.getContext();
        if(ctx == null) return null;

        TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }


    /**
     * Reads the address from the current Wi-Fi connection info; the result is null when there is
     * no connection info, when reading throws, or when the reported value equals the fixed string
     * checked below.
     */
    private static String getWifiMacAddress(Context context) {
        String mac = null;
        try {
            WifiManager wifiMan = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            if (wifiInf != null) {
                mac = wifiInf.getMacAddress();
                if(mac.equals("02:00:00:00:00:00")) mac = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mac;
    }

    /**
     * Runs cat on the wlan0 sysfs address file and returns its first line, trimmed; unlike the
     * other two readers it returns "" rather than null when no line is read or anything throws.
     */
    private static String getWlan0MacAddress() {
        String macAddress = "";
        String line = "";
        Process mProcess = null;
        try {
            mProcess = Runtime.getRuntime().exec("cat " + "/sys/class/net/wlan0/address");
            InputStreamReader mInputReader = new InputStreamReader(mProcess.getInputStream());
            LineNumberReader in = new LineNumberReader(mInputReader);
            // The loop stops at the first non-null line or at end of stream, so at most one line
            // is used.
            while (null != line) {
                line = in.readLine();
                if (null != line) {
                    macAddress = line.trim();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Destroying the process also closes its output stream, which the reader wraps.
            if (mProcess != null) mProcess.destroy();
        }
        return macAddress;
    }


    /**
     * Scans the interfaces for the first one named wlan0, ignoring case, and formats its hardware
     * address; null when no such interface exists, when it has no hardware address, or on any
     * exception.
     */
    private static String getNetworkInterfaceMacAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                if(!networkInterface.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] macBytes = networkInterface.getHardwareAddress();
                if (macBytes == null) {
                    return null;
                }
                StringBuilder macBuilder = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits and a colon, so six bytes give 18
                    // characters; removing the trailing colon leaves 17.
                    macBuilder.append(String.format("%02X:", b));
                }

                // Guards an empty address array, where deleteCharAt(-1) would throw; such an array
                // yields "".
                if (macBuilder.length() > 0) {
                    macBuilder.deleteCharAt(macBuilder.length() - 1);
                }
                return macBuilder.toString();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }


    public static String getMacAddress() {
           /* Android 6.0 以下 mac address=通过 WifiInfo 获取
            Android 6.0-7.0 下 mac address=cat /sys/class/net/wlan0/address
            Android 7.0+ mac address=遍历机器所有的网络接口, 查找 wlan0*/

        String mMacAddress = null;
        Context ctx = AndroidNativePlayer.getContext();
        if(ctx == null) return null;

        // Exactly one branch runs for any SDK level, so a context alone never leaves the result at
        // null by a gap; only the M-to-N branch can return "" instead of null.
        int version = getBuildVersion();
        if (version < Build.VERSION_CODES.M) {
            mMacAddress = getWifiMacAddress(ctx);
        }
        else if (version >= Build.VERSION_CODES.M && version < Build.VERSION_CODES.N) {
            mMacAddress = getWlan0MacAddress();
        }
        else if (version >= Build.VERSION_CODES.N) {
            mMacAddress = getNetworkInterfaceMacAddress();
        }

        return mMacAddress;
    }


    public static void setKeepScreenOn(final boolean keepScreenOn) {
        final Activity activity = (Activity) AndroidNativePlayer.getContext();
        if(activity == null) return;

        // The flag is changed inside a UI-thread runnable; FLAG_KEEP_SCREEN_ON keeps the screen on
        // only while this activity's window is visible.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(keepScreenOn)
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                else
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    /**
     * Returns JSON with "level" as a percentage string and "isCharging" as a boolean, e.g.
     * {"level":"90","isCharging":true}; returns "" without a context or if any step throws.
     */
    public static String getBatteryInfo() {
        String result = "";
        try {
            Context ctx = AndroidNativePlayer.getContext();
            if(ctx == null) return result;

            // A null receiver registers nothing and just returns the last sticky battery
            // broadcast, so there is nothing to unregister.
            Intent mBatteryBroadcast = ctx.registerReceiver(
                    null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            int status = mBatteryBroadcast.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // A full battery is reported as charging too.
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL;

            //获取当前电量
            int level = mBatteryBroadcast.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            //获取总电量
            int scale = mBatteryBroadcast.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Converts level to a rounded percent of scale: 45 of 50 gives 4500 / 50 = 90, and 1
            // of 3 gives 33.33, rounded to 33.
            int percentage = Math.round((float) (level * 100) / scale);

            JSONObject object = new JSONObject();
            String levelStr = "" + percentage;
            object.put("level",levelStr);
            object.put("isCharging",isCharging);
            result = object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return  result;
    }

    /**
     * Returns false only when there is no context; otherwise it sets a plain-text clip with a
     * fixed label and returns true.
     */
    public static boolean setClipboardData(String data) {
        Context ctx = AndroidNativePlayer.getContext();
        if(ctx == null) return false;

        ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("egret clip data", data);
        clipboard.setPrimaryClip(clip);
        return true;
    }

    public static String getClipboardData() {
        String result = "";
        Context ctx = AndroidNativePlayer.getContext();
        if(ctx == null) return result;

        ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();

        if (clip == null) return result;
        // Only the first item is read, and a first item without text, such as a URI or intent
        // item, yields "".
        CharSequence text = clip.getItemAt(0).getText();
        if (text == null) return result;
        result = text.toString();
        return result;
    }

    public static void setScreenBrightness(final float brightness) {
        final Activity activity = (Activity) AndroidNativePlayer.getContext();
        if(activity == null) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clamps to 0.01..1.0: 1.5 becomes 1.0, and 0 or any negative value becomes 0.01,
                // so every request ends as a window override inside that range.
                float brightnessClamped = brightness;
                if (brightnessClamped < 0.01f){
                    brightnessClamped = 0.01f;
                }
                else if (brightnessClamped > 1.0f){
                    brightnessClamped = 1.0f;
                }

                Window window = activity.getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // Only this window's brightness changes; the system brightness setting is left
                // untouched.
                layoutParams.screenBrightness = brightnessClamped;
                window.setAttributes(layoutParams);
            }
        });
    }

    /**
     * Returns the window override in 0..1 when one is set, otherwise the scaled system setting; 0
     * without a context.
     */
    public static float getScreenBrightness() {
        float brightness = 0;

        Context ctx = AndroidNativePlayer.getContext();
        if(ctx == null) return brightness;

        try
        {
            Window window = ((Activity) ctx).getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            brightness = layoutParams.screenBrightness;
            if (brightness < 0.0f) {
                // 窗口未设置亮度时读取系统亮度
                ContentResolver contentResolver = ctx.getContentResolver();
                int systemBrightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 0);
                // The system value is read as 0..255, so 255 gives 1.0 and 128 gives about 0.502;
                // a missing setting reads as 0.
                brightness = systemBrightness / 255.0F;
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return brightness;
    }

    /**
     * Vibrates for duration milliseconds, directly on the caller's thread.
     */
    public static void vibrate(int duration) {
        final Activity activity = (Activity) AndroidNativePlayer.getContext();
        if(activity == null) return;

        final Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(duration);
    }

    /**
     * The running platform's SDK level, which getMacAddress compares against M and N.
     */
    public static int getBuildVersion() {
        return  Build.VERSION.SDK_INT;
    }
}
