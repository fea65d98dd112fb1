/*
 * Names which of three enum songs the camera plays; the empty constructor leaves name null until a
 * caller sets it.
 */
package com.melsatra.clientj.camera.plugin.params;

/**
 * The lullaby the camera plays.
 */
public class NVCameraPluginParamLullaby {

    public enum NVCameraPluginLullabyName {
        SONG1,
        SONG2,
        SONG3
    }

    public NVCameraPluginLullabyName name;

    public NVCameraPluginParamLullaby() {
    }

    public NVCameraPluginParamLullaby(NVCameraPluginLullabyName name) {
        this.name = name;
    }
}
