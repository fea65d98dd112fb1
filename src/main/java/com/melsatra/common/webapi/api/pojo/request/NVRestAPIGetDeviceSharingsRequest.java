/*
 * Body of the list-sharings call: the device ID plus the API version to ask for.
 */
package com.melsatra.common.webapi.api.pojo.request;

/**
 * Lists the sharings of a device.
 */
public class NVRestAPIGetDeviceSharingsRequest {

    public Long deviceID;
    public NVGetDeviceSharingsCallVersion version;

    public NVRestAPIGetDeviceSharingsRequest() {
    }

    public NVRestAPIGetDeviceSharingsRequest(Long deviceID, NVGetDeviceSharingsCallVersion version) {
        this.deviceID = deviceID;
        this.version = version;
    }

    /**
     * Only v1 exists, so a request asks for v1 or leaves the version null.
     */
    public enum NVGetDeviceSharingsCallVersion {
        v1
    }
}
