package com.melsatra.common.webapi.api.pojo.response;

/**
 * Answer to a new sharing.
 */
public class NVRestAPICreateDeviceSharingResponse {

    public Long sharingID;

    public NVRestAPICreateDeviceSharingResponse() {
    }
}
