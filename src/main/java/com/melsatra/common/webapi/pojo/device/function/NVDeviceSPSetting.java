/*
 * Holds the sound switch; it is a Boolean, so it stays null until set.
 */
package com.melsatra.common.webapi.pojo.device.function;

/**
 * Sound alert switch.
 */
public class NVDeviceSPSetting {

    public Boolean on;

    public NVDeviceSPSetting() {
    }
}
