package com.melsatra.iot.common.device.units.impl;

import com.melsatra.iot.common.device.units.DeviceMessageUnit;

/**
 * Reports that a unit fired; unit is the payload of the unit that fired (e.g. an AlarmBody).
 */
public class TriggerBody extends DeviceMessageUnit {

    public DeviceMessageUnit unit;
}
