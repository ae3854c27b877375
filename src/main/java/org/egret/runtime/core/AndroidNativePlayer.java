package org.egret.runtime.core;

import android.app.Activity;
import android.content.Context;

import org.egret.runtime.component.device.NetworkStateListener;

/**
 * Holds the game's activity as the context that the device component reads, and keeps the
 * network state listener registered with it until onDestroy.
 */
public class AndroidNativePlayer {
    private static Context context = null;
    private NetworkStateListener networkStateListener;

    public AndroidNativePlayer(Activity activity) {
        context = activity;
        networkStateListener = new NetworkStateListener();
        networkStateListener.register(activity);
    }

    public static Context getContext() {
        return context;
    }

    public void onDestroy() {
        networkStateListener.unregister(context);
        context = null;
    }
}
