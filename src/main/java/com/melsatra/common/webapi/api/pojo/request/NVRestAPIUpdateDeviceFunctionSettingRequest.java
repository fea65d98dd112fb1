/*
 * Body of the write-alert-settings call: the device ID and a whole settings object of the type the
 * read call returns.
 */
package com.melsatra.common.webapi.api.pojo.request;

import com.melsatra.common.webapi.pojo.device.function.NVDeviceFunctionSetting;

/**
 * Writes a device's alert settings.
 */
public class NVRestAPIUpdateDeviceFunctionSettingRequest {

    public Long deviceID;
    /**
     * A new NVDeviceFunctionSetting already holds its three sub-settings, so only their values
     * need setting.
     */
    public NVDeviceFunctionSetting functionSetting;

    public NVRestAPIUpdateDeviceFunctionSettingRequest() {
    }

    public NVRestAPIUpdateDeviceFunctionSettingRequest(Long deviceID, NVDeviceFunctionSetting functionSetting) {
        this.deviceID = deviceID;
        this.functionSetting = functionSetting;
    }
}
