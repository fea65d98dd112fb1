package com.melsatra.common.webapi.api.pojo.request;

/**
 * Reads a device's public info (firmware, online state).
 */
public class NVRestAPIGetDeviceOpenInfoRequest {

    public Long deviceID;

    public NVRestAPIGetDeviceOpenInfoRequest() {
    }

    public NVRestAPIGetDeviceOpenInfoRequest(Long deviceID) {
        this.deviceID = deviceID;
    }
}
