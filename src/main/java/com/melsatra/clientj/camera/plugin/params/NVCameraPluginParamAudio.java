/*
 * Holds one switch for the camera's sound; the empty constructor leaves it false.
 */
package com.melsatra.clientj.camera.plugin.params;

/**
 * Camera sound on or off.
 */
public class NVCameraPluginParamAudio {

    public boolean audioOn;

    public NVCameraPluginParamAudio() {
    }

    public NVCameraPluginParamAudio(boolean audioOn) {
        this.audioOn = audioOn;
    }
}
