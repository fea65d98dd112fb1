/*
 * Body of the write-notification-settings call: the device ID and a settings object of the type
 * the read call returns.
 */
package com.melsatra.common.webapi.api.pojo.request;

import com.melsatra.common.webapi.pojo.device.pns.NVDevicePNSSetting;

/**
 * Writes a device's notification settings.
 */
public class NVRestAPIUpdateDevicePNSSettingRequest {

    public Long deviceID;
    /**
     * A new NVDevicePNSSetting leaves its three sub-objects null.
     */
    public NVDevicePNSSetting pnsSetting;

    public NVRestAPIUpdateDevicePNSSettingRequest() {
    }

    public NVRestAPIUpdateDevicePNSSettingRequest(Long deviceID, NVDevicePNSSetting pnsSetting) {
        this.deviceID = deviceID;
        this.pnsSetting = pnsSetting;
    }
}
