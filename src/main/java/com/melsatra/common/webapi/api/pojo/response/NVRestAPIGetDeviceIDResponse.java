package com.melsatra.common.webapi.api.pojo.response;

/**
 * The device ID for a serial number.
 */
public class NVRestAPIGetDeviceIDResponse {

    public Long deviceID;

    public NVRestAPIGetDeviceIDResponse() {
    }
}
