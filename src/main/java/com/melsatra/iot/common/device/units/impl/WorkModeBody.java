package com.melsatra.iot.common.device.units.impl;

import com.melsatra.iot.common.device.units.DeviceMessageUnit;

/**
 * Work mode of a sensor: 0 or 1.
 */
public class WorkModeBody extends DeviceMessageUnit {

    public int workMode;
}
