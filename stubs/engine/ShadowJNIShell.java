// Stand-in for the native engine (not rebuilt here): a Robolectric shadow that answers
// JNIShell.setScreenSize and keeps the last size it was handed.
package engine;

import org.egret.runtime.core.JNIShell;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(JNIShell.class)
public class ShadowJNIShell {
    public static int height = 0;
    public static int width = 0;

    @Implementation
    protected static void setScreenSize(int height, int width) {
        ShadowJNIShell.height = height;
        ShadowJNIShell.width = width;
    }

    @Resetter
    public static void reset() {
        height = 0;
        width = 0;
    }
}
