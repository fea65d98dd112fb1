package com.melsatra.common.webapi.pojo.device;

/**
 * A device of the account, as listed by the server or found on the LAN.
 * serverAddr is null or blank for a LAN-only node; address is the LAN "ip:port".
 */
public class NVDeviceNode {

    public Long deviceID;
    public String serialNumber;
    public String deviceName;
    public String serverAddr;
    public Boolean online;
    public Boolean sdcard;
    public Integer unread;
    public String currentFirmware;
    public NVDeviceFirmwareUpgradeState upgradeState;
    public Boolean audio;
    public Boolean light;
    public Boolean flip;
    public String wifiSSID;
    public String ownerName;
    public String address;
    public String key;

    public NVDeviceNode() {
    }
}
