package com.melsatra.iot.products.handler;

import com.melsatra.iot.common.device.units.DeviceMessageUnit;
import com.melsatra.iot.common.device.units.impl.AlarmBody;
import com.melsatra.iot.common.device.units.impl.BatteryBody;
import com.melsatra.iot.common.device.units.impl.IndicatorBody;
import com.melsatra.iot.common.device.units.impl.TriggerBody;
import com.melsatra.iot.common.device.units.impl.WorkModeBody;
import com.melsatra.iot.common.model.device.UnitObj;

import java.util.List;

/**
 * PIR sensor (serial prefix 2003). Indicator units are tagged 17:0 bell, 17:1 beep, 17:2 tone,
 * 17:3 LED1, 17:4 LED2; the work mode is 18:0.
 */
public class PIRHandler extends ProductHandler {

    private static final String BELL = "17:0";
    private static final String BEEP = "17:1";
    private static final String TONE = "17:2";
    private static final String LED1 = "17:3";
    private static final String LED2 = "17:4";
    private static final String WORK_MODE = "18:0";

    public IndicatorBody getBell() {
        return getBody(BELL, IndicatorBody.class);
    }

    public IndicatorBody getBeep() {
        return getBody(BEEP, IndicatorBody.class);
    }

    public IndicatorBody getTone() {
        return getBody(TONE, IndicatorBody.class);
    }

    public IndicatorBody getLED1() {
        return getBody(LED1, IndicatorBody.class);
    }

    public IndicatorBody getLED2() {
        return getBody(LED2, IndicatorBody.class);
    }

    public WorkModeBody getWorkMode() {
        return getBody(WORK_MODE, WorkModeBody.class);
    }

    public AlarmBody getAlarm() {
        return getBody(AlarmBody.class);
    }

    public BatteryBody getBattery() {
        return getBody(BatteryBody.class);
    }

    /** The trigger reported for the alarm unit, or null. */
    public TriggerBody getAlarmTrigger() {
        return getTrigger(AlarmBody.class);
    }

    /** The trigger reported for the battery unit, or null. */
    public TriggerBody getBatteryTrigger() {
        return getTrigger(BatteryBody.class);
    }

    /**
     * Sets the unit with this tag to body.status. The work mode unit takes the value as a
     * WorkModeBody.
     */
    public List<UnitObj> actionSet(String unitTag, IndicatorBody body) {
        if (WORK_MODE.equals(unitTag)) {
            WorkModeBody workMode = new WorkModeBody();
            workMode.workMode = body.status;
            return action(unitTag, workMode);
        }
        return action(unitTag, body);
    }

    private TriggerBody getTrigger(Class<? extends DeviceMessageUnit> firedType) {
        for (UnitObj unit : units) {
            if (unit.getBody() instanceof TriggerBody
                    && firedType.isInstance(((TriggerBody)unit.getBody()).unit)) {
                return (TriggerBody)unit.getBody();
            }
        }
        return null;
    }
}
