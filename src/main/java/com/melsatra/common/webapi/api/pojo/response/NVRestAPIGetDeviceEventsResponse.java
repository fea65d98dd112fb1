/*
 * Answer to the events call: the events of one page, as a list of event records.
 */
package com.melsatra.common.webapi.api.pojo.response;

import java.util.List;
import com.melsatra.common.webapi.pojo.device.NVDeviceEvent;

/**
 * A page of device events.
 */
public class NVRestAPIGetDeviceEventsResponse {

    public List<NVDeviceEvent> events;

    public NVRestAPIGetDeviceEventsResponse() {
    }
}
