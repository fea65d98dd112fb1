package com.melsatra.iot.common.model;

import com.melsatra.app.NetViewApp;
import com.melsatra.dorel.safety1.R;

/**
 * The IoT service a device is served by, chosen from the device node's server address.
 */
public class NVRegion {

    private final String baseUrl;

    private NVRegion(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Accepts any server name, including null and "" (devices found on the LAN have none). All of
     * them map to the one service named by the iot_base_url setting.
     */
    public static NVRegion fromName(String serverAddr) {
        return new NVRegion(NetViewApp.app.getString(R.string.iot_base_url));
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
