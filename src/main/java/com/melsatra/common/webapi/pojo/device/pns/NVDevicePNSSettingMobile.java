package com.melsatra.common.webapi.pojo.device.pns;

/**
 * Phone push notification switch.
 */
public class NVDevicePNSSettingMobile {

    public boolean on;

    public NVDevicePNSSettingMobile() {
    }
}
