/*
 * One primitive flag per event type; each is false unless set.
 */
package com.melsatra.common.webapi.pojo.device.pns;

/**
 * Which events are notified.
 */
public class NVDevicePNSSettingEvents {

    public boolean motionEvent;
    public boolean thEvent;
    public boolean spEvent;

    public NVDevicePNSSettingEvents() {
    }
}
