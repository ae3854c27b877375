/*
 * Checks ScreenSize against the display that Robolectric configures for each test. It covers the
 * measured size, what reaches the engine through JNIShell.setScreenSize, when the result is kept
 * and how display rotation is reported. ShadowJNIShell records the last size handed over, and
 * ShadowDisplayManager.changeDisplay alters the display mid-test to show whether a later call
 * measures again. PlayerTestBase clears the static instance and flags so each test begins
 * unmeasured.
 */
package org.egret.runtime.component.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Surface;

import engine.ShadowJNIShell;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplayManager;

public class ScreenSizeTest extends PlayerTestBase {

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-mdpi")
    public void screenSizeReachesTheEngineShortSideFirstAndIsCached() {
        // A 360 by 640 dp display at mdpi is 360 by 640 pixels, with height holding the short side
        // and width the long one.
        ScreenSize size = ScreenSize.getScreenSize(activity);
        assertEquals(360, size.height);
        assertEquals(640, size.width);
        assertEquals(360, ShadowJNIShell.height);
        assertEquals(640, ShadowJNIShell.width);

        // After the display changes, the same object comes back with the old width. The engine
        // isn't called again, since the reset shadow still reads 0.
        ShadowDisplayManager.changeDisplay(0, "w400dp-h700dp");
        ShadowJNIShell.reset();
        assertSame(size, ScreenSize.getScreenSize(activity));
        assertEquals(640, size.width);
        assertEquals(0, ShadowJNIShell.width);
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-mdpi")
    public void landscapeInMultiWindowIsMeasuredAgain() {
        // DisplayHelper.shouldRemeasure is true in multi-window mode on API 24 and above, so this
        // first measurement isn't kept as final.
        shadowOf(activity).setInMultiWindowMode(true);
        ScreenSize.getScreenSize(activity);
        assertEquals(360, ShadowJNIShell.height);
        assertEquals(640, ShadowJNIShell.width);

        // Outside multi-window mode the next call measures the 700 by 400 display and keeps it, so
        // the later change to 800 by 480 is ignored.
        ShadowDisplayManager.changeDisplay(0, "w700dp-h400dp");
        shadowOf(activity).setInMultiWindowMode(false);
        ScreenSize size = ScreenSize.getScreenSize(activity);
        assertEquals(400, size.height);
        assertEquals(700, size.width);
        assertEquals(700, ShadowJNIShell.width);

        ShadowDisplayManager.changeDisplay(0, "w800dp-h480dp");
        assertEquals(700, ScreenSize.getScreenSize(activity).width);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port")
    public void rotationOnAPortraitNaturalDisplay() {
        // On a display whose natural orientation is portrait, the rotation passes through
        // unchanged: 0 counts as portrait and 90 doesn't.
        assertEquals(Surface.ROTATION_0, ScreenSize.getDisplayOrientation(activity));
        assertTrue(ScreenSize.isPortrait(activity));
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        assertEquals(Surface.ROTATION_90, ScreenSize.getDisplayOrientation(activity));
        assertFalse(ScreenSize.isPortrait(activity));
        assertEquals(4, ScreenSize.OrientationNormalizer.normalizeRotation(activity, 7));
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void rotationOnALandscapeNaturalDisplay() {
        // On a display whose natural orientation is landscape, the reported rotation is a quarter
        // turn behind the raw one. Raw 0 gives 270, and raw 90 gives 0, which counts as portrait.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_0);
        assertEquals(Surface.ROTATION_270, ScreenSize.getDisplayOrientation(activity));
        assertFalse(ScreenSize.isPortrait(activity));
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        assertEquals(Surface.ROTATION_0, ScreenSize.getDisplayOrientation(activity));
        assertTrue(ScreenSize.isPortrait(activity));
    }
}
