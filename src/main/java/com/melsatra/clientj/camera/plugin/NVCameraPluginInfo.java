package com.melsatra.clientj.camera.plugin;

/**
 * One camera plugin (a feature such as the light or pan/tilt) and its parameters. param is one of
 * the classes in the params package, matching type.
 */
public class NVCameraPluginInfo {

    public enum NVCameraPluginType {
        /** Temperature and humidity sensor: NVCameraPluginParamTH. */
        TH,
        LIGHT,
        FLIP,
        AUDIO,
        LULLABY,
        PTZ,
        WIFI,
        WIFILIST
    }

    public NVCameraPluginType type;
    public Object param;

    public NVCameraPluginInfo() {
    }
}
