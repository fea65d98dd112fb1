package com.melsatra.common.webapi.pojo.device.pns;

/**
 * E-mail notification switch and the two addresses.
 */
public class NVDevicePNSSettingEmail {

    public boolean on;
    public String emailAddr1;
    public String emailAddr2;

    public NVDevicePNSSettingEmail() {
    }
}
