/*
 * Answer to the public-info call: installed and newest firmware strings plus the online flag.
 */
package com.melsatra.common.webapi.api.pojo.response;

/**
 * A device's public info.
 */
public class NVRestAPIGetDeviceOpenInfoResponse {

    public String currentFirmware;
    public String newestFirmware;
    public boolean online;

    public NVRestAPIGetDeviceOpenInfoResponse() {
    }
}
