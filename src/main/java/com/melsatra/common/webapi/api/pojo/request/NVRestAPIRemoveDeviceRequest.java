package com.melsatra.common.webapi.api.pojo.request;

/**
 * Removes a device from the user's list.
 */
public class NVRestAPIRemoveDeviceRequest {

    public Long deviceID;

    public NVRestAPIRemoveDeviceRequest() {
    }

    public NVRestAPIRemoveDeviceRequest(Long deviceID) {
        this.deviceID = deviceID;
    }
}
