package com.melsatra.iot.common.device.units.impl;

import com.melsatra.iot.common.device.units.DeviceMessageUnit;

/**
 * TVOC reading of an air-pollution detector (raw sensor value; the low byte is in µg/m3).
 */
public class TVOCBody extends DeviceMessageUnit {

    public Integer value;
}
