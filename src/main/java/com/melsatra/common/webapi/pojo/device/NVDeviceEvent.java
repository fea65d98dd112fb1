package com.melsatra.common.webapi.pojo.device;

/**
 * An event recorded for a device. param names its image (or, for a local capture, holds the file path);
 * time is in milliseconds.
 */
public class NVDeviceEvent {

    public Long eventID;
    public String param;
    public long time;

    public NVDeviceEvent() {
    }
}
