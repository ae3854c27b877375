/*
 * Broadcast receiver that, on each connectivity change, fetches the label from networkStateStr and
 * passes it to the weakly held callback, with connected true for any label but "none".
 */
package org.egret.runtime.component.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.lang.ref.WeakReference;

class NetworkStateReceiver extends BroadcastReceiver {

    /**
     * Null until onNetworkStatusChange sets it; until then, or after the callback is collected,
     * broadcasts are only logged.
     */
    public WeakReference<NetworkStateCallback> listenerRef;

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("NetworkStateListener", "Network state changed");

        NetworkStateCallback listener = listenerRef != null ? listenerRef.get() : null;
        if(listener != null) {
            String state = NetworkStateListener.networkStateStr();
            listener.onNetworkStateChanged(state, !state.equals("none"));
        }

    }
}
