package com.melsatra.clientj.webapi;

import com.melsatra.app.NetViewApp;
import com.melsatra.dorel.safety1.R;

/**
 * Static access to the key manager and the REST client. init must run once at application start;
 * the client is made on first use, for the service named by the rest_base_url setting.
 */
public class NVRestFactory {

    private static NVKeyManager    keyManager;
    private static String          ucid;
    private static String          udid;
    private static NVRestAPIClient restClient;

    public static synchronized void init(NVKeyManager keyManager, String ucid, String udid) {
        NVRestFactory.keyManager = keyManager;
        NVRestFactory.ucid = ucid;
        NVRestFactory.udid = udid;
        restClient = null;
    }

    public static NVKeyManager getKeyManager() {
        return keyManager;
    }

    public static synchronized NVRestAPIClient getRestClient() {
        if (restClient == null) {
            restClient = new NVRestHttpClient(NetViewApp.app.getString(R.string.rest_base_url), ucid, udid, keyManager);
        }
        return restClient;
    }
}
