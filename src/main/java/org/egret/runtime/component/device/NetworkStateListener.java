/*
 * Watches connectivity broadcasts and forwards the active network's state to native code. register
 * must run first: it creates and registers the receiver and stores the ConnectivityManager that
 * networkState and networkStateStr query. Without that manager, before register or after
 * unregister, they return -1 and "none". onNetworkStatusChange installs a callback that calls the
 * native networkStatusChanged and gives the receiver only a weak reference to it. The static
 * callback field is therefore what keeps it alive. Manager, receiver and callback are static and
 * shared by all instances; only the intent filter is per instance.
 */
package org.egret.runtime.component.device;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.ref.WeakReference;

import org.egret.runtime.core.AndroidNativePlayer;

public class NetworkStateListener {
    /**
     * Null means not registered; both query methods then return their defaults.
     */
    private static ConnectivityManager connectivityManager = null;
    private IntentFilter intentFilter;
    /**
     * Static, so a second register replaces the receiver that unregister and onNetworkStatusChange
     * later use.
     */
    private static NetworkStateReceiver receiver;
    /**
     * The only strong reference to the callback that the receiver reaches through a weak
     * reference.
     */
    private static NetworkStateCallback callback = null;

    /**
     * Must run before onNetworkStatusChange, which writes into the receiver created here.
     */
    public void register(Context context) {
        intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new NetworkStateReceiver();
        context.registerReceiver(receiver, intentFilter);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * The manager is cleared first, so the queries fall back to defaults even if unregistering
     * throws; the callback is dropped only when unregisterReceiver succeeds.
     */
    public void unregister(Context context) {
        try {
            connectivityManager = null;
            context.unregisterReceiver(receiver);
            callback = null;
        } catch(Exception e) {
            e.printStackTrace();
        }        
    }

    /**
     * Returns -1 when not registered or when an available network is neither mobile nor Wi-Fi, 0
     * when no active network is available, 1 for mobile and 2 for Wi-Fi.
     */
    public static int networkState(){
        int state = -1;
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                Log.d("NetworkStateListener", "Network is available");
                switch (activeNetworkInfo.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                        Log.d("NetworkStateListener", "Network type is MOBILE");
                        state = 1;
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        Log.d("NetworkStateListener", "Network type is WIFI");
                        state = 2;
                        break;
                }
            } else {
                Log.d("NetworkStateListener", "Network is not available");
                state = 0;
            }
        }

        return state;
    }

    /**
     * Unlike networkState, this requires the active network to be connected, not just available;
     * otherwise, or without a manager or context, it returns "none".
     */
    public static String networkStateStr(){
        String ret = "none";

        if (connectivityManager == null)
            return ret;

        Context ctx = AndroidNativePlayer.getContext();
        if(ctx == null) return ret;

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            switch (activeNetworkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    // The mobile generation comes from TelephonyManager's network type; any type
                    // not listed below gives "unknown".
                    TelephonyManager telephonyManager = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE));
                    int networkType = telephonyManager.getNetworkType();
                    switch (networkType) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            ret = "2g";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            ret = "3g";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            ret = "4g";
                            break;
                        default:
                            ret = "unknown";
                            break;
                    }
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    ret = "wifi";
                    break;
                default:
                    ret = "unknown";
                    break;
            }
        }
        return  ret;
    }


    /**
     * Each call replaces the previous callback and the receiver's reference to it.
     */
    public static void onNetworkStatusChange() {
        // callback本机监听网络变化的结果调用
        callback = new NetworkStateCallback() {
            @Override
            public void onNetworkStateChanged(String state, boolean connectivity) {
                networkStatusChanged(state, connectivity);
            }
        };
        // receiver中应该保留callback的引用
        receiver.listenerRef = new WeakReference<NetworkStateCallback>(callback);
    }

    /**
     * Implemented natively; receives the label from networkStateStr and whether it differs from
     * "none".
     */
    private static native void networkStatusChanged(String state, boolean connectivity);

}
