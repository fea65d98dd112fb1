package com.melsatra.iot.common.device.units.impl;

import com.melsatra.iot.common.device.units.DeviceMessageUnit;

/**
 * PM2.5 reading of a weather station.
 */
public class PM25Body extends DeviceMessageUnit {

    public int pm25;
}
