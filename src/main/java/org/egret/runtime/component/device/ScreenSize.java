/*
 * Measures the real display size, caches it in one shared instance with width as the longer side,
 * and passes it to native code through JNIShell. It also converts raw display rotations into
 * values relative to the device's natural orientation. getScreenSize measures again only while the
 * cache is unset, or after DisplayHelper.shouldRemeasure returned true for a landscape reading.
 * getDisplayOrientation and isPortrait go through OrientationNormalizer, which fixes the natural
 * orientation on its first call. Every method casts the context to Activity.
 */
package org.egret.runtime.component.device;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Surface;

import org.egret.runtime.core.JNIShell;

public class ScreenSize {
    /**
     * Single shared instance returned by every getScreenSize call, so callers see later updates to
     * its public fields.
     */
    private static ScreenSize instance = new ScreenSize();
    /**
     * Reset to false after a landscape reading that should be repeated, making the next
     * getScreenSize call measure again.
     */
    private static boolean sizeInitialized = false;
    public int height = 0;
    public int width = 0;

    /**
     * 获取以设备自然竖屏方向为基准换算后的屏幕旋转值，
     * 无法识别时返回 4
     */
    public static int getDisplayOrientation(Context ctx) {
        return OrientationNormalizer.normalizeRotation( ctx, ((Activity) ctx).getWindowManager().getDefaultDisplay().getRotation());
    }


    /**
     * A normalised 0 or 180 counts as portrait; the unknown value 4 counts as not portrait.
     */
    public static boolean isPortrait(Context ctx) {
        int rotation = getDisplayOrientation(ctx);
        return rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;
    }

    public static ScreenSize getScreenSize(Context ctx) {
        if(instance.height == 0 || !sizeInitialized){
            sizeInitialized = true;

            DisplayMetrics screen = new DisplayMetrics();
            ((Activity) ctx).getWindowManager().getDefaultDisplay().getRealMetrics(screen);

            int  width = screen.widthPixels,
                 height = screen.heightPixels;
            // A portrait reading is swapped so width holds the longer side, e.g. 1080 by 2340 is
            // stored as width 2340 and height 1080; a landscape reading is kept as is.
            if(width > height) { //landscape
                if(DisplayHelper.shouldRemeasure()) {
                    // The current reading is still stored and reported below; only the next call
                    // measures again.
                    sizeInitialized = false;
                }
            } else {
                // swap
                height = screen.widthPixels;
                width = screen.heightPixels;

            }

            // Stored here and then reported to JNIShell with height first, then width.
            instance.height = height;
            instance.width = width;

            // 通知共享层当前平台的屏幕尺寸
            JNIShell.setScreenSize(height, width);
        }

        return instance;
    }

    /**
     * defaultOrientation stays -1 until the first call, which sets it from that call's rotation
     * and real size; later calls reuse it.
     */
    public static class OrientationNormalizer {

        // 0: 设备自然方向为竖屏, 1: 设备自然方向为横屏
        private static int defaultOrientation = -1;


        public static int normalizeRotation(Context ctx, int rotation) {
            if(defaultOrientation < 0) {
                DisplayMetrics screen = new DisplayMetrics();
                ((Activity)ctx).getWindowManager().getDefaultDisplay().getRealMetrics(screen);
                int width = screen.widthPixels, height = screen.heightPixels;

                // Natural orientation is portrait when an upright or upside-down display is taller
                // than wide, or a sideways one is wider than tall; rotation 0 at 1920 by 1200
                // gives natural landscape, and a square display always counts as landscape.
                if((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width
                    || (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height)
                {
                    defaultOrientation = 0;

                } else {

                    defaultOrientation = 1;
                }
            }

            if(defaultOrientation == 0) {
                switch (rotation) {
                    case Surface.ROTATION_0:
                        return Surface.ROTATION_0;
                    case Surface.ROTATION_90:
                        return Surface.ROTATION_90;
                    case Surface.ROTATION_180:
                        return Surface.ROTATION_180;
                    case Surface.ROTATION_270:
                        return Surface.ROTATION_270;
                }
            } else {
                // On a natural-landscape device each rotation is shifted back one step, so 90 maps
                // to 0 (portrait) and 0 maps to 270.
                switch (rotation) {
                    case Surface.ROTATION_0:
                        return Surface.ROTATION_270;
                    case Surface.ROTATION_90:
                        return Surface.ROTATION_0;
                    case Surface.ROTATION_180:
                        return Surface.ROTATION_90;
                    case Surface.ROTATION_270:
                        return Surface.ROTATION_180;
                }
            }

            return 4; //unknown
        }
    }
}
