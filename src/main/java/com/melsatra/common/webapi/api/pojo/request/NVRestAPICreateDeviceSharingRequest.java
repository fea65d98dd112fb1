/*
 * Body of the create-sharing call: the device, the user it goes to, and whether the sharing starts
 * enabled.
 */
package com.melsatra.common.webapi.api.pojo.request;

/**
 * Shares a device with another user.
 */
public class NVRestAPICreateDeviceSharingRequest {

    public Long deviceID;
    public String toUsername;
    /**
     * This is a primitive, so it is false unless set.
     */
    public boolean enable;

    public NVRestAPICreateDeviceSharingRequest() {
    }

    public NVRestAPICreateDeviceSharingRequest(Long deviceID, String toUsername, boolean enable) {
        this.deviceID = deviceID;
        this.toUsername = toUsername;
        this.enable = enable;
    }
}
