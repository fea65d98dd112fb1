/*
 * Groups the e-mail, phone push and event-choice settings; a new instance leaves all three null.
 */
package com.melsatra.common.webapi.pojo.device.pns;

/**
 * A device's notification settings.
 */
public class NVDevicePNSSetting {

    public NVDevicePNSSettingEmail emailSetting;
    public NVDevicePNSSettingMobile mobileSetting;
    public NVDevicePNSSettingEvents eventsSetting;

    public NVDevicePNSSetting() {
    }
}
