package com.melsatra.iot.common.device.units.impl;

import com.melsatra.iot.common.device.units.DeviceMessageUnit;

/**
 * CO2 reading of a weather station (raw sensor value).
 */
public class CO2Body extends DeviceMessageUnit {

    public int co2;
}
