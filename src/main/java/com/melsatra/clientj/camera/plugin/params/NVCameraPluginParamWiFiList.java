package com.melsatra.clientj.camera.plugin.params;

import java.util.List;

/**
 * The Wi-Fi networks the camera sees.
 */
public class NVCameraPluginParamWiFiList {

    public List<NVCameraPluginParamWiFi> wifiList;

    public NVCameraPluginParamWiFiList() {
    }
}
