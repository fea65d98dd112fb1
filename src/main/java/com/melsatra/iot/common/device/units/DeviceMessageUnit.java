package com.melsatra.iot.common.device.units;

/**
 * Payload of one device unit, as carried in a message to or from the device. The concrete bodies
 * are in the impl package.
 */
public abstract class DeviceMessageUnit {
}
