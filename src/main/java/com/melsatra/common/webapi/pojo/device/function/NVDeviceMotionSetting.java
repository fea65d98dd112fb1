/*
 * Holds the motion switch; it is a Boolean, so it stays null until set.
 */
package com.melsatra.common.webapi.pojo.device.function;

/**
 * Motion alert switch.
 */
public class NVDeviceMotionSetting {

    public Boolean on;

    public NVDeviceMotionSetting() {
    }
}
