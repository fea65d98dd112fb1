/*
 * Carries one night-light switch, false unless the second constructor sets it.
 */
package com.melsatra.clientj.camera.plugin.params;

/**
 * Night light on or off.
 */
public class NVCameraPluginParamLight {

    public boolean lightOn;

    public NVCameraPluginParamLight() {
    }

    public NVCameraPluginParamLight(boolean lightOn) {
        this.lightOn = lightOn;
    }
}
