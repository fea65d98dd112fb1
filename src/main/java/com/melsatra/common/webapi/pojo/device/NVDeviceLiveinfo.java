package com.melsatra.common.webapi.pojo.device;

/**
 * A device's live state.
 */
public class NVDeviceLiveinfo {

    public boolean online;
    public boolean sdcard;

    public NVDeviceLiveinfo() {
    }
}
