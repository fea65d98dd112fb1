package com.melsatra.iot.common.model;

/**
 * The IoT service a device is served by, chosen from the device node's server address.
 */
public class NVRegion {

    /** Base URL of the IoT service; to be replaced by a setting. */
    private static final String SERVICE_BASE_URL = "http://127.0.0.1:8080/";

    private final String baseUrl;

    private NVRegion(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Accepts any server name, including null and "" (devices found on the LAN have none). All of
     * them map to the one configured service for now.
     */
    public static NVRegion fromName(String serverAddr) {
        return new NVRegion(SERVICE_BASE_URL);
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
