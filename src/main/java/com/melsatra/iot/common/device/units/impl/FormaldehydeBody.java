package com.melsatra.iot.common.device.units.impl;

import com.melsatra.iot.common.device.units.DeviceMessageUnit;

/**
 * Formaldehyde reading of an air-pollution detector (raw sensor value; 0.01 ppm per count).
 */
public class FormaldehydeBody extends DeviceMessageUnit {

    public Integer value;
}
