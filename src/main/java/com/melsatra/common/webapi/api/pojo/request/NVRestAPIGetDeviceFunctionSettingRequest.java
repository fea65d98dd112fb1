/*
 * Body of the read-alert-settings call; the device ID is its only field.
 */
package com.melsatra.common.webapi.api.pojo.request;

/**
 * Reads a device's alert settings.
 */
public class NVRestAPIGetDeviceFunctionSettingRequest {

    public Long deviceID;

    public NVRestAPIGetDeviceFunctionSettingRequest() {
    }

    public NVRestAPIGetDeviceFunctionSettingRequest(Long deviceID) {
        this.deviceID = deviceID;
    }
}
