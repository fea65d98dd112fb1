package com.melsatra.common.webapi.api.pojo.request;

/**
 * Removes this phone's push registration.
 */
public class NVRestAPIDeleteUserPNSInfoRequest {

    public String udid;

    public NVRestAPIDeleteUserPNSInfoRequest() {
    }
}
