/*
 * Body of the live-state call; the device ID is its only field.
 */
package com.melsatra.common.webapi.api.pojo.request;

/**
 * Reads a device's live state.
 */
public class NVRestAPIGetDeviceLiveinfoRequest {

    public Long deviceID;

    public NVRestAPIGetDeviceLiveinfoRequest() {
    }

    public NVRestAPIGetDeviceLiveinfoRequest(Long deviceID) {
        this.deviceID = deviceID;
    }
}
