package com.melsatra.clientj.camera.plugin.params;

/**
 * A Wi-Fi network: seen by the camera (ssid, cryptType, level) or to join (plus password).
 */
public class NVCameraPluginParamWiFi {

    public enum NVCameraWiFiCryptType {
        OPEN,
        WEP,
        WPA,
        WPA2
    }

    public String ssid;
    public String password;
    public NVCameraWiFiCryptType cryptType;
    /** Signal strength, 0 to 100. */
    public int level;

    public NVCameraPluginParamWiFi() {
    }
}
