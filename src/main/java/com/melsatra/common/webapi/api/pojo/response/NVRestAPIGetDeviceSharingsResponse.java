/*
 * Answer to the list-sharings call; each entry has a sharing ID, a target username and an enable
 * flag.
 */
package com.melsatra.common.webapi.api.pojo.response;

import java.util.List;
import com.melsatra.common.webapi.pojo.sharing.NVDeviceSharing;

/**
 * The sharings of a device.
 */
public class NVRestAPIGetDeviceSharingsResponse {

    public List<NVDeviceSharing> sharings;

    public NVRestAPIGetDeviceSharingsResponse() {
    }
}
