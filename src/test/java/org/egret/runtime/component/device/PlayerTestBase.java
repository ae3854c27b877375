package org.egret.runtime.component.device;

import android.app.Activity;

import org.egret.runtime.core.AndroidNativePlayer;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Creates the player with a Robolectric activity, as the game's app does, and sets back the
 * static caches that would otherwise outlive one test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayerTestBase {
    protected Activity activity;
    protected AndroidNativePlayer player;

    @Before
    public void createPlayer() {
        ReflectionHelpers.setStaticField(DeviceInfo.class, "cachedDevicePixelRatio", -1.0f);
        ReflectionHelpers.setStaticField(ScreenSize.class, "instance", new ScreenSize());
        ReflectionHelpers.setStaticField(ScreenSize.class, "sizeInitialized", false);
        ReflectionHelpers.setStaticField(ScreenSize.OrientationNormalizer.class, "defaultOrientation", -1);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        player = new AndroidNativePlayer(activity);
    }

    @After
    public void destroyPlayer() {
        if (AndroidNativePlayer.getContext() != null) player.onDestroy();
    }
}
