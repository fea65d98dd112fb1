package com.melsatra.common.webapi.api.pojo.request;

/**
 * Tells a device to upgrade its firmware.
 */
public class NVRestAPICreateUpgradeMessageToDeviceRequest {

    public Long deviceID;

    public NVRestAPICreateUpgradeMessageToDeviceRequest() {
    }

    public NVRestAPICreateUpgradeMessageToDeviceRequest(Long deviceID) {
        this.deviceID = deviceID;
    }
}
