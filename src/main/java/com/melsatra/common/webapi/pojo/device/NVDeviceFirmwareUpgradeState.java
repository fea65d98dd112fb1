package com.melsatra.common.webapi.pojo.device;

/**
 * Where a device stands with its firmware update.
 */
public enum NVDeviceFirmwareUpgradeState {
    NO_UPDATE,
    READY_FOR_UPGRADE,
    DOWNLOADING,
    UPGRADING
}
