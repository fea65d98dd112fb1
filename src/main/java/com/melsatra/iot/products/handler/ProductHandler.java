package com.melsatra.iot.products.handler;

import com.melsatra.iot.common.device.units.DeviceMessageUnit;
import com.melsatra.iot.common.model.device.UnitObj;

import java.util.ArrayList;
import java.util.List;

/**
 * Common part of the product handlers: reads typed unit bodies out of the units of one device and
 * builds the units to send to it.
 */
public abstract class ProductHandler {

    protected List<UnitObj> units = new ArrayList<UnitObj>();

    public void setUnits(List<UnitObj> units) {
        this.units = units;
    }

    /**
     * Asks the device to report the unit with this tag, or all its units when the tag is null.
     * Works on a handler whose units were never set.
     */
    public List<UnitObj> actionGet(String unitTag) {
        return action(unitTag, null);
    }

    /**
     * The body of the first unit whose body is of the given type, or null if there is none.
     */
    protected <T extends DeviceMessageUnit> T getBody(Class<T> type) {
        for (UnitObj unit : units) {
            if (type.isInstance(unit.getBody())) {
                return type.cast(unit.getBody());
            }
        }
        return null;
    }

    /**
     * The body of the unit with this tag if it is of the given type, or null.
     */
    protected <T extends DeviceMessageUnit> T getBody(String unitTag, Class<T> type) {
        for (UnitObj unit : units) {
            if (unitTag.equals(unit.getUnitTag()) && type.isInstance(unit.getBody())) {
                return type.cast(unit.getBody());
            }
        }
        return null;
    }

    /**
     * One unit to send: with a body it sets the unit, without one it asks for a report.
     */
    protected List<UnitObj> action(String unitTag, DeviceMessageUnit body) {
        UnitObj unit = new UnitObj();
        unit.setUnitTag(unitTag);
        unit.setBody(body);
        List<UnitObj> action = new ArrayList<UnitObj>();
        action.add(unit);
        return action;
    }
}
