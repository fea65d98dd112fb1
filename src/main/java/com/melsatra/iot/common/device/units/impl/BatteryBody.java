package com.melsatra.iot.common.device.units.impl;

import com.melsatra.iot.common.device.units.DeviceMessageUnit;

/**
 * Battery level of a battery-powered device.
 */
public class BatteryBody extends DeviceMessageUnit {

    public int battery;
}
