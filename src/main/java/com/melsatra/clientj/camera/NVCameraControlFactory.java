/*
 * Hands out the two objects the app uses to work with cameras: a controller for one device's
 * connection and a LAN finder for discovery. The key manager stored by init is shared by every
 * controller made afterwards, so init has to run before getCameraController.
 */
package com.melsatra.clientj.camera;

import com.melsatra.clientj.camera.control.NVCameraControlCallbackInterf;
import com.melsatra.clientj.camera.control.NVCameraControllerInterf;
import com.melsatra.clientj.camera.control.NVCameraFinderCallbackInterf;
import com.melsatra.clientj.camera.control.NVCameraFinderInterf;
import com.melsatra.clientj.camera.control.impl.NVCameraLanFinder;
import com.melsatra.clientj.camera.control.impl.v3.NVCameraControllerV3;
import com.melsatra.clientj.webapi.NVKeyManager;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;

/**
 * Makes camera controllers and camera finders. init must run first (the application does it).
 */
public class NVCameraControlFactory {

    /**
     * Null until init runs; a controller made before then receives null.
     */
    private static NVKeyManager keyManager;

    public static void init(NVKeyManager keyManager) {
        NVCameraControlFactory.keyManager = keyManager;
    }

    public static NVCameraControllerInterf getCameraController(NVCameraControlCallbackInterf callback, NVDeviceNode deviceNode) {
        return new NVCameraControllerV3(keyManager, callback, deviceNode);
    }

    public static NVCameraFinderInterf getCameraFinder(NVCameraFinderCallbackInterf callback) {
        return new NVCameraLanFinder(callback);
    }
}
