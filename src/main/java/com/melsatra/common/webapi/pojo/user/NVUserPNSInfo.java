package com.melsatra.common.webapi.pojo.user;

/**
 * This phone's push registration as sent to the server.
 */
public class NVUserPNSInfo {

    public String hostname;
    public String udid;
    public String locale;
    public String timezone;
    public String regid;
    public String systemVersion;
    public String hardwareModule;

    public NVUserPNSInfo() {
    }
}
