package com.melsatra.iot.common.device.units.impl;

import com.melsatra.iot.common.device.units.DeviceMessageUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * Timer of a smart switch: at hourOfDay:minute switch on (isOn) or off, once or every week on the
 * given days (1 = Monday .. 7 = Sunday).
 */
public class TimerBody extends DeviceMessageUnit {

    public int hourOfDay;
    public int minute;
    public boolean isOn;
    public boolean isRepeat;
    public List<Integer> days = new ArrayList<Integer>();
}
