package com.melsatra.iot.client;

import com.melsatra.iot.common.model.NVRegion;
import com.melsatra.misc.NVIOTClientKeyManager;

/**
 * Process-wide factory of IoT clients. init may be called again at any time (each IoT screen does
 * it on create); the last call wins for clients made afterwards. Called on the UI thread; nothing
 * here touches the network.
 */
public class NVIOTClientFactory {

    private static final NVIOTClientFactory INSTANCE = new NVIOTClientFactory();

    private static String appId;
    private static NVIOTClientKeyManager keyManager;

    private NVIOTClientFactory() {
    }

    public static NVIOTClientFactory getInstance() {
        return INSTANCE;
    }

    public static void init(String appId, NVIOTClientKeyManager keyManager) {
        NVIOTClientFactory.appId = appId;
        NVIOTClientFactory.keyManager = keyManager;
    }

    public NVIOTClient getClient(NVRegion region) {
        return new NVIOTHttpClient(region, appId, keyManager);
    }
}
