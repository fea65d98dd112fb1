package com.melsatra.iot.common.device.units.impl;

import com.melsatra.iot.common.device.units.DeviceMessageUnit;

/**
 * State of an indicator unit (bell, beep, tone, LED): 0 = off, 1 = on, or the selected mode.
 */
public class IndicatorBody extends DeviceMessageUnit {

    public int status;
}
