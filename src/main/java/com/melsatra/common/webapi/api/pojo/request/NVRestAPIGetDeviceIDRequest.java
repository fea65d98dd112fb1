package com.melsatra.common.webapi.api.pojo.request;

/**
 * Looks up a device ID by serial number.
 */
public class NVRestAPIGetDeviceIDRequest {

    public String serialNumber;

    public NVRestAPIGetDeviceIDRequest() {
    }

    public NVRestAPIGetDeviceIDRequest(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
