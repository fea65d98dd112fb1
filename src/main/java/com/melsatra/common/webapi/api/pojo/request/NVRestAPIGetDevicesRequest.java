package com.melsatra.common.webapi.api.pojo.request;

/**
 * Lists the user's own devices or the ones shared with the user.
 */
public class NVRestAPIGetDevicesRequest {

    public NVGetDevicesCallType type;
    public NVGetDevicesCallVersion version;

    public NVRestAPIGetDevicesRequest() {
    }

    public NVRestAPIGetDevicesRequest(NVGetDevicesCallType type, NVGetDevicesCallVersion version) {
        this.type = type;
        this.version = version;
    }

    public enum NVGetDevicesCallType {
        owned, shared
    }

    public enum NVGetDevicesCallVersion {
        v1
    }
}
