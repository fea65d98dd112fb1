package com.melsatra.common.webapi.pojo.device.function;

/**
 * Temperature/humidity alert: switch and the limits that trigger it.
 */
public class NVDeviceTHSetting {

    public Boolean on;
    public int mint;
    public int maxt;
    public int minh;
    public int maxh;

    public NVDeviceTHSetting() {
    }
}
