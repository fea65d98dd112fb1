/*
 * Body of the delete-event call: the event is named by its own ID together with its device's ID.
 */
package com.melsatra.common.webapi.api.pojo.request;

/**
 * Deletes one event of a device.
 */
public class NVRestAPIDeleteDeviceEventRequest {

    public Long deviceID;
    public Long eventID;

    public NVRestAPIDeleteDeviceEventRequest() {
    }

    public NVRestAPIDeleteDeviceEventRequest(Long deviceID, Long eventID) {
        this.deviceID = deviceID;
        this.eventID = eventID;
    }
}
