package com.melsatra.iot.common.device.units.impl;

import com.melsatra.iot.common.device.units.DeviceMessageUnit;

/**
 * Air pressure reading of a weather station (raw sensor value, in tenths).
 */
public class AtmBody extends DeviceMessageUnit {

    public int atm;
}
