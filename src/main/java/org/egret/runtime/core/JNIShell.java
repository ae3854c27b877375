package org.egret.runtime.core;

/**
 * The bridge to the native engine.
 */
public class JNIShell {
    /**
     * Hands the engine the screen size, the short side first.
     */
    public static native void setScreenSize(int height, int width);
}
