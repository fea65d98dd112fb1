/*
 * Body of the rename call; its constructor takes the new name first, then the device ID.
 */
package com.melsatra.common.webapi.api.pojo.request;

/**
 * Renames a device.
 */
public class NVRestAPIUpdateDeviceRequest {

    public String deviceName;
    public Long deviceID;

    public NVRestAPIUpdateDeviceRequest() {
    }

    public NVRestAPIUpdateDeviceRequest(String deviceName, Long deviceID) {
        this.deviceName = deviceName;
        this.deviceID = deviceID;
    }
}
