package com.melsatra.iot.common.device.units.impl;

import com.melsatra.iot.common.device.units.DeviceMessageUnit;

/**
 * Alarm state of a sensor.
 */
public class AlarmBody extends DeviceMessageUnit {

    public boolean on;
}
