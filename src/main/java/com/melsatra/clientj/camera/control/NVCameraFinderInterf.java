package com.melsatra.clientj.camera.control;

/**
 * Searches the local network for cameras; results go to NVCameraFinderCallbackInterf.
 */
public interface NVCameraFinderInterf {

    /**
     * Searches for timeoutInSecond seconds. The only caller passes null as serialNumber (any
     * camera).
     */
    void startSearch(int timeoutInSecond, String serialNumber);

    void stop();
}
