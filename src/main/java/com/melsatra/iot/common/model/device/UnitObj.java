package com.melsatra.iot.common.model.device;

import com.melsatra.iot.common.device.units.DeviceMessageUnit;

/**
 * One unit of a device as the IoT service holds it: the service's unit ID, the tag
 * "type:index" (e.g. "17:1"), the last sync time (epoch ms) and the decoded payload.
 * Sent to the device, a unit without a body asks it to report that unit (all units when the tag
 * is null); a unit with a body sets it.
 */
public class UnitObj {

    private String unitID;
    private String unitTag;
    private long lastSync;
    private DeviceMessageUnit body;

    public UnitObj() {
    }

    public String getUnitID() {
        return unitID;
    }

    public void setUnitID(String unitID) {
        this.unitID = unitID;
    }

    public String getUnitTag() {
        return unitTag;
    }

    public void setUnitTag(String unitTag) {
        this.unitTag = unitTag;
    }

    public long getLastSync() {
        return lastSync;
    }

    public void setLastSync(long lastSync) {
        this.lastSync = lastSync;
    }

    public DeviceMessageUnit getBody() {
        return body;
    }

    public void setBody(DeviceMessageUnit body) {
        this.body = body;
    }
}
