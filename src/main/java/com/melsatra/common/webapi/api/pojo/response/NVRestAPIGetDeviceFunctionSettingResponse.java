/*
 * Answer to the read-alert-settings call; its settings object has the type the update request
 * sends.
 */
package com.melsatra.common.webapi.api.pojo.response;

import com.melsatra.common.webapi.pojo.device.function.NVDeviceFunctionSetting;

/**
 * A device's alert settings.
 */
public class NVRestAPIGetDeviceFunctionSettingResponse {

    public NVDeviceFunctionSetting functionSetting;

    public NVRestAPIGetDeviceFunctionSettingResponse() {
    }
}
