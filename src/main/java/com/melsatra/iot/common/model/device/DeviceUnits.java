package com.melsatra.iot.common.model.device;

import java.util.ArrayList;
import java.util.List;

/**
 * A device and its units as read from the IoT service. The unit list starts empty, not null.
 */
public class DeviceUnits {

    private String deviceID;
    private List<UnitObj> units = new ArrayList<UnitObj>();

    public DeviceUnits() {
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public List<UnitObj> getUnits() {
        return units;
    }

    public void setUnits(List<UnitObj> units) {
        this.units = units;
    }
}
