package com.melsatra.iot.client;

import com.melsatra.iot.client.exception.NVIOTClientException;
import com.melsatra.iot.client.exception.NVIOTServiceException;
import com.melsatra.iot.client.exception.NVIOTUserAuthFailedException;
import com.melsatra.iot.common.model.device.DeviceUnits;
import com.melsatra.iot.common.model.device.UnitObj;

import java.util.List;

/**
 * Reads and writes the units of a device through the IoT service. Calls go over the network, so
 * they must not run on the UI thread.
 */
public interface NVIOTClient {

    /**
     * Returns the units the service holds for the device (deviceID is the decimal device ID).
     */
    DeviceUnits getDevice(String deviceID)
            throws NVIOTUserAuthFailedException, NVIOTServiceException, NVIOTClientException;

    /**
     * Sends units built by a product handler (actionGet / actionSet) to the device.
     */
    void updateDeviceUnits(String deviceID, List<UnitObj> units)
            throws NVIOTUserAuthFailedException, NVIOTServiceException, NVIOTClientException;
}
