package com.melsatra.clientj.camera.plugin.params;

/**
 * Temperature and humidity, both in thousandths (23500 = 23.5).
 */
public class NVCameraPluginParamTH {

    public int t;
    public int h;

    public NVCameraPluginParamTH() {
    }
}
