package com.melsatra.misc;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One timer of a smart switch: at hourOfDay:minute (00:00 means not set yet) turn the switch on or
 * off, once or repeating on the checked days (keys 1 = Monday .. 7 = Sunday).
 */
public class SwitchTimerObj implements Serializable {

    private static final long serialVersionUID = 1L;

    public int hourOfDay;
    public int minute;
    public boolean isRepeat;
    public boolean isOn;
    public Map<Integer, Boolean> checkDays = new HashMap<Integer, Boolean>();

    public SwitchTimerObj() {
    }
}
