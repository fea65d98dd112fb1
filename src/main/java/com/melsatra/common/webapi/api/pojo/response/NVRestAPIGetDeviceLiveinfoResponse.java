/*
 * Answer to the live-state call; the wrapped object carries the online and SD card flags.
 */
package com.melsatra.common.webapi.api.pojo.response;

import com.melsatra.common.webapi.pojo.device.NVDeviceLiveinfo;

/**
 * A device's live state.
 */
public class NVRestAPIGetDeviceLiveinfoResponse {

    public NVDeviceLiveinfo liveinfo;

    public NVRestAPIGetDeviceLiveinfoResponse() {
    }
}
