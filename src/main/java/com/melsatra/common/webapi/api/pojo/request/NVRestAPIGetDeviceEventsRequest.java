package com.melsatra.common.webapi.api.pojo.request;

/**
 * Reads a page of a device's events: up to limit events after the cursor from (0 = start).
 */
public class NVRestAPIGetDeviceEventsRequest {

    public Long deviceID;
    public NVGetDeviceEventsCallOrder order;
    public Long from;
    public Long limit;
    public NVGetDeviceEventsCallVersion version;

    public NVRestAPIGetDeviceEventsRequest() {
    }

    public NVRestAPIGetDeviceEventsRequest(Long deviceID, NVGetDeviceEventsCallOrder order, Long from, Long limit, NVGetDeviceEventsCallVersion version) {
        this.deviceID = deviceID;
        this.order = order;
        this.from = from;
        this.limit = limit;
        this.version = version;
    }

    public enum NVGetDeviceEventsCallOrder {
        asc, desc
    }

    public enum NVGetDeviceEventsCallVersion {
        v1
    }
}
