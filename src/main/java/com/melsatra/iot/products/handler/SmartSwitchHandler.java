package com.melsatra.iot.products.handler;

import com.melsatra.iot.common.device.units.DeviceMessageUnit;
import com.melsatra.iot.common.device.units.impl.IndicatorBody;
import com.melsatra.iot.common.device.units.impl.TimerBody;
import com.melsatra.iot.common.model.device.UnitObj;

import java.util.List;

/**
 * Smart switch (serial prefix 2000): the switch is the indicator unit 17:0 (status 1 = on), its
 * timer the unit 19:0.
 */
public class SmartSwitchHandler extends ProductHandler {

    public static final String SWITCH = "17:0";
    public static final String TIMER = "19:0";

    public IndicatorBody getSwitch() {
        return getBody(SWITCH, IndicatorBody.class);
    }

    public TimerBody getTimer() {
        return getBody(TIMER, TimerBody.class);
    }

    /** Sets the unit with this tag to body. */
    public List<UnitObj> actionSet(String unitTag, DeviceMessageUnit body) {
        return action(unitTag, body);
    }
}
