package com.melsatra.iot.client;

import com.melsatra.iot.common.model.NVRegion;
import com.melsatra.iot.common.model.device.DeviceUnits;
import com.melsatra.iot.common.model.device.UnitObj;
import com.melsatra.misc.NVIOTClientKeyManager;

import java.util.List;

/**
 * The client handed out by NVIOTClientFactory, bound to one region's service and to the app ID and
 * key manager of the factory's last init.
 */
class NVIOTHttpClient implements NVIOTClient {

    private final NVRegion region;
    private final String appId;
    private final NVIOTClientKeyManager keyManager;

    NVIOTHttpClient(NVRegion region, String appId, NVIOTClientKeyManager keyManager) {
        this.region = region;
        this.appId = appId;
        this.keyManager = keyManager;
    }

    @Override
    public DeviceUnits getDevice(String deviceID) {
        throw new UnsupportedOperationException("waiting for the IoT HTTP client");
    }

    @Override
    public void updateDeviceUnits(String deviceID, List<UnitObj> units) {
        throw new UnsupportedOperationException("waiting for the IoT HTTP client");
    }
}
