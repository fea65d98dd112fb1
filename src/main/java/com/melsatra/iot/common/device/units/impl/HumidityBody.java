package com.melsatra.iot.common.device.units.impl;

import com.melsatra.iot.common.device.units.DeviceMessageUnit;

/**
 * Humidity reading of a weather station (raw sensor value, in tenths).
 */
public class HumidityBody extends DeviceMessageUnit {

    public int humidity;
}
