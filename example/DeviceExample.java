/*
 * Runs the device component once from end to end under Robolectric, the way a game host would. It
 * builds an activity and wraps it in the player, so the component has a context and a registered
 * network listener. It then calls each query and setter, printing what the call returns or what
 * changed on the activity, window or system services. Engine-side results are read from two
 * shadows, which record what JNIShell.setScreenSize and NetworkStateListener.networkStatusChanged
 * were last handed. The player is created before any call and destroyed last, because onDestroy
 * unregisters the listener and clears the context.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import engine.ShadowJNIShell;
import engine.ShadowNetworkStateListener;
import org.egret.runtime.component.device.DeviceInfo;
import org.egret.runtime.component.device.NetworkStateListener;
import org.egret.runtime.component.device.ScreenSize;
import org.egret.runtime.core.AndroidNativePlayer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the host's part: the game app's activity and player, then each job called once as the
 * engine would call it, with the engine's stand-in from stubs/ on the other side.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceExample {
    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The permission and the device id are set up on the shadows before the device id query
        // further down.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        // Constructing the player stores the activity as the shared static context and registers
        // the network listener on it, and every DeviceInfo call below reads that context.
        AndroidNativePlayer player = new AndroidNativePlayer(activity);

        System.out.println("density: " + DeviceInfo.getDevicePixelRatio());
        System.out.println("architecture: " + DeviceInfo.getosarch() + ", Android API " + DeviceInfo.getBuildVersion());
        // With 480 and 800, the printed request is landscape, matching what DeviceInfoTest asserts
        // for these values.
        DeviceInfo.changeOrientation(480, 800);
        System.out.println("changeOrientation(480, 800): requested orientation " + activity.getRequestedOrientation());
        DeviceInfo.setOrientation("landscapeLeft");
        System.out.println("setOrientation(\"landscapeLeft\"): requested orientation " + activity.getRequestedOrientation());
        System.out.println("device id: " + DeviceInfo.getDeviceId());
        System.out.println("MAC address: " + DeviceInfo.getMacAddress());
        DeviceInfo.setKeepScreenOn(true);
        System.out.println("keep screen on: " + ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0));
        // The broadcast is sticky, so the later battery read finds it, and a level of 170 out of
        // 200 prints as 85.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 170).putExtra(BatteryManager.EXTRA_SCALE, 200)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        System.out.println("battery: " + DeviceInfo.getBatteryInfo());
        System.out.println("clipboard set: " + DeviceInfo.setClipboardData("hello engine") + ", get: " + DeviceInfo.getClipboardData());
        // 1.5 is above the allowed range, so the read-back prints the clamped 1.0.
        DeviceInfo.setScreenBrightness(1.5f);
        System.out.println("brightness set 1.5, get: " + DeviceInfo.getScreenBrightness());
        DeviceInfo.vibrate(200);
        System.out.println("vibrate(200): vibrating " + shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        System.out.println("network state: " + NetworkStateListener.networkState() + " " + NetworkStateListener.networkStateStr());
        System.out.println("display rotation: " + ScreenSize.getDisplayOrientation(activity) + ", portrait " + ScreenSize.isPortrait(activity));
        ScreenSize size = ScreenSize.getScreenSize(activity);
        // The engine's side comes from ShadowJNIShell, which keeps the height and width handed to
        // JNIShell.setScreenSize, short side first.
        System.out.println("screen size: " + size.width + "x" + size.height + "; engine received height " + ShadowJNIShell.height + ", width " + ShadowJNIShell.width);

        // A connectivity broadcast reaches networkStatusChanged only after this call, as
        // NetworkStateListenerTest asserts.
        NetworkStateListener.onNetworkStatusChange();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the main looper's queued work so the registered receiver handles the broadcast
        // before the shadow's fields are printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("engine received network change: " + ShadowNetworkStateListener.state + ", connected " + ShadowNetworkStateListener.connectivity);
        // Unregisters the listener and clears the context, so the network state read that follows
        // prints -1.
        player.onDestroy();
        System.out.println("after onDestroy, network state: " + NetworkStateListener.networkState());
    }
}
