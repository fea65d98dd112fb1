package com.melsatra.iot.common.device.units.impl;

import com.melsatra.iot.common.device.units.DeviceMessageUnit;

/**
 * Temperature reading of a weather station (raw sensor value in tenths, in the device's offset
 * encoding).
 */
public class TemperatureBody extends DeviceMessageUnit {

    public int temperature;
}
