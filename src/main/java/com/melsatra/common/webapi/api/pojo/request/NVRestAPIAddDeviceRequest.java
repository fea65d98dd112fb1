/*
 * Body of the add-device call: a serial number and the display name the device is registered
 * under.
 */
package com.melsatra.common.webapi.api.pojo.request;

/**
 * Registers a device to the logged-in user.
 */
public class NVRestAPIAddDeviceRequest {

    public String serialNumber;
    public String deviceName;

    public NVRestAPIAddDeviceRequest() {
    }

    public NVRestAPIAddDeviceRequest(String serialNumber, String deviceName) {
        this.serialNumber = serialNumber;
        this.deviceName = deviceName;
    }
}
