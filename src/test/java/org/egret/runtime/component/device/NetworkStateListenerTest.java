/*
 * Checks how NetworkStateListener reports connectivity, both through the values it returns and
 * through its calls to networkStatusChanged, which ShadowNetworkStateListener records. The active
 * network is planted on the shadow connectivity manager, and broadcasts are delivered by idling
 * the main looper. The player from PlayerTestBase registers the listener, and each test ends by
 * destroying the player to check the unregistered state.
 */
package org.egret.runtime.component.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import engine.ShadowNetworkStateListener;
import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

public class NetworkStateListenerTest extends PlayerTestBase {

    /**
     * A negative type plants no active network at all; any other value plants a connected network
     * of that type.
     */
    private void connect(int type) {
        ShadowConnectivityManager connectivity =
                shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        connectivity.setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * sendBroadcast only queues the delivery, so the main looper is idled to let the receiver run
     * before the test reads the shadow.
     */
    private void broadcastConnectivityChange() {
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void stateCodesAndNamesForWifiMobileAndNoNetwork() {
        connect(ConnectivityManager.TYPE_WIFI);
        // The codes are 2 for Wi-Fi, 1 for mobile, 0 with no network and -1 once the player is
        // destroyed.
        assertEquals(2, NetworkStateListener.networkState());
        assertEquals("wifi", NetworkStateListener.networkStateStr());

        connect(ConnectivityManager.TYPE_MOBILE);
        assertEquals(1, NetworkStateListener.networkState());
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // On mobile the name follows the telephony network type: EDGE gives 2g, UMTS 3g, LTE 4g,
        // and NR falls through to unknown.
        int[] types = {TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_UMTS,
                TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_NR};
        String[] names = {"2g", "3g", "4g", "unknown"};
        for (int i = 0; i < types.length; i++) {
            shadowOf(telephony).setNetworkType(types[i]);
            assertEquals(names[i], NetworkStateListener.networkStateStr());
        }

        connect(-1);
        assertEquals(0, NetworkStateListener.networkState());
        assertEquals("none", NetworkStateListener.networkStateStr());

        player.onDestroy();
        assertEquals(-1, NetworkStateListener.networkState());
        assertEquals("none", NetworkStateListener.networkStateStr());
    }

    @Test
    public void connectivityChangesReachTheEngineUntilUnregistered() {
        connect(ConnectivityManager.TYPE_WIFI);
        broadcastConnectivityChange();
        // A broadcast sent before onNetworkStatusChange isn't forwarded, so the shadow still holds
        // null.
        assertNull(ShadowNetworkStateListener.state);

        NetworkStateListener.onNetworkStatusChange();
        broadcastConnectivityChange();
        assertEquals("wifi", ShadowNetworkStateListener.state);
        assertTrue(ShadowNetworkStateListener.connectivity);

        connect(-1);
        broadcastConnectivityChange();
        assertEquals("none", ShadowNetworkStateListener.state);
        assertFalse(ShadowNetworkStateListener.connectivity);

        player.onDestroy();
        // The shadow still holds "none" from before, so it is cleared to show that no later
        // broadcast is forwarded once onDestroy has unregistered the receiver.
        ShadowNetworkStateListener.reset();
        connect(ConnectivityManager.TYPE_WIFI);
        broadcastConnectivityChange();
        assertNull(ShadowNetworkStateListener.state);
    }
}
