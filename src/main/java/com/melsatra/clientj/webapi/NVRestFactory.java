package com.melsatra.clientj.webapi;

/**
 * Static access to the key manager and the REST client. init must run once at application start.
 */
public class NVRestFactory {

    private static NVKeyManager keyManager;
    private static String       ucid;
    private static String       udid;

    public static void init(NVKeyManager keyManager, String ucid, String udid) {
        NVRestFactory.keyManager = keyManager;
        NVRestFactory.ucid = ucid;
        NVRestFactory.udid = udid;
    }

    public static NVKeyManager getKeyManager() {
        return keyManager;
    }

    public static NVRestAPIClient getRestClient() {
        throw new UnsupportedOperationException("waiting for the HTTP REST client");
    }
}
