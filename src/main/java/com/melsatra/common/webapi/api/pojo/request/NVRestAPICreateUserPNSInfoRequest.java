package com.melsatra.common.webapi.api.pojo.request;

import com.melsatra.common.webapi.pojo.user.NVUserPNSInfo;

/**
 * Registers this phone for push notifications.
 */
public class NVRestAPICreateUserPNSInfoRequest {

    public NVUserPNSInfo userPNSInfo;

    public NVRestAPICreateUserPNSInfoRequest() {
    }
}
