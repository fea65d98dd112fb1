package com.melsatra.common.webapi.pojo.client;

/**
 * Newest app version known to the server.
 */
public class NVClientVersion {

    public int vcode;

    public NVClientVersion() {
    }
}
