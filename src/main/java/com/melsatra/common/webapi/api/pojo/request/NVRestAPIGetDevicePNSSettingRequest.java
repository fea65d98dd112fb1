/*
 * Body of the read-notification-settings call; only the device ID is sent.
 */
package com.melsatra.common.webapi.api.pojo.request;

/**
 * Reads a device's notification settings.
 */
public class NVRestAPIGetDevicePNSSettingRequest {

    public Long deviceID;

    public NVRestAPIGetDevicePNSSettingRequest() {
    }

    public NVRestAPIGetDevicePNSSettingRequest(Long deviceID) {
        this.deviceID = deviceID;
    }
}
