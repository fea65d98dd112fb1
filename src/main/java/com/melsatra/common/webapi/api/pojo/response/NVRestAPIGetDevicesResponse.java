/*
 * Answer to the device-list call, with one node per listed device.
 */
package com.melsatra.common.webapi.api.pojo.response;

import java.util.List;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;

/**
 * The listed devices.
 */
public class NVRestAPIGetDevicesResponse {

    public List<NVDeviceNode> devices;

    public NVRestAPIGetDevicesResponse() {
    }
}
