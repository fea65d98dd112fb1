/*
 * Typed access to a detector's readings: each getter returns the first unit body of its type among
 * the handler's units, or null if there is none.
 */
package com.melsatra.iot.products.handler;

import com.melsatra.iot.common.device.units.impl.FormaldehydeBody;
import com.melsatra.iot.common.device.units.impl.TVOCBody;

/**
 * Air-pollution detector (serial prefix 2002): formaldehyde and TVOC readings.
 */
public class AirPollutionDetectorHandler extends ProductHandler {

    public FormaldehydeBody getFormaldehyde() {
        return getBody(FormaldehydeBody.class);
    }

    public TVOCBody getTVOC() {
        return getBody(TVOCBody.class);
    }
}
