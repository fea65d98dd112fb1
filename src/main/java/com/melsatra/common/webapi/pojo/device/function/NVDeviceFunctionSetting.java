package com.melsatra.common.webapi.pojo.device.function;

/**
 * A device's alert settings. A new instance already holds the three sub-settings.
 */
public class NVDeviceFunctionSetting {

    public NVDeviceMotionSetting motionSetting = new NVDeviceMotionSetting();
    public NVDeviceSPSetting     spSetting     = new NVDeviceSPSetting();
    public NVDeviceTHSetting     thSetting     = new NVDeviceTHSetting();

    public NVDeviceFunctionSetting() {
    }
}
