/*
 * Carries one image-flip switch; the no-argument constructor leaves it false by Java's default.
 */
package com.melsatra.clientj.camera.plugin.params;

/**
 * Image flip on or off.
 */
public class NVCameraPluginParamFlip {

    public boolean flipOn;

    public NVCameraPluginParamFlip() {
    }

    public NVCameraPluginParamFlip(boolean flipOn) {
        this.flipOn = flipOn;
    }
}
