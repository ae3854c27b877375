// Stand-in for the native engine (not rebuilt here): a Robolectric shadow that answers
// NetworkStateListener.networkStatusChanged and keeps the last state it was handed.
package engine;

import org.egret.runtime.component.device.NetworkStateListener;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(NetworkStateListener.class)
public class ShadowNetworkStateListener {
    public static String state = null;
    public static boolean connectivity = false;

    @Implementation
    protected static void networkStatusChanged(String state, boolean connectivity) {
        ShadowNetworkStateListener.state = state;
        ShadowNetworkStateListener.connectivity = connectivity;
    }

    @Resetter
    public static void reset() {
        state = null;
        connectivity = false;
    }
}
