package org.egret.runtime.component.device;

import android.app.Activity;
import android.os.Build;

import org.egret.runtime.core.AndroidNativePlayer;

class DisplayHelper {
    /**
     * True while the player's activity is in multi-window mode, where the size can still change.
     * False with no context or below API 24.
     */
    static boolean shouldRemeasure() {
        Activity activity = (Activity) AndroidNativePlayer.getContext();
        if(activity == null || DeviceInfo.getBuildVersion() < Build.VERSION_CODES.N) return false;

        return activity.isInMultiWindowMode();
    }
}
