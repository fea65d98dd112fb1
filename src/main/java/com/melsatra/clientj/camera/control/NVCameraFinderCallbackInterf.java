package com.melsatra.clientj.camera.control;

import com.melsatra.common.webapi.pojo.device.NVDeviceNode;

/**
 * What a camera search reports, possibly from a worker thread.
 */
public interface NVCameraFinderCallbackInterf {

    void onSearchStart();

    void onDeviceFound(NVDeviceNode deviceNode);

    void onSearchEnd();

    void onConfigSucc(String arg0, String arg1);
}
