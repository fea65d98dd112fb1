/*
 * Answer to the read-notification-settings call; its settings object has the type the update
 * request sends.
 */
package com.melsatra.common.webapi.api.pojo.response;

import com.melsatra.common.webapi.pojo.device.pns.NVDevicePNSSetting;

/**
 * A device's notification settings.
 */
public class NVRestAPIGetDevicePNSSettingResponse {

    public NVDevicePNSSetting pnsSetting;

    public NVRestAPIGetDevicePNSSettingResponse() {
    }
}
