package com.melsatra.common.webapi.pojo.sharing;

/**
 * One sharing of a device with another user.
 */
public class NVDeviceSharing {

    public Long sharingID;
    public String toUsername;
    public boolean enable;

    public NVDeviceSharing() {
    }
}
