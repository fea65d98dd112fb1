package com.melsatra.clientj.camera.control;

/**
 * How a camera session was reached: directly on the LAN, or through a transfer server.
 */
public enum NVCameraConnectionType {
    UNKNOWN,
    TCP_LAN,
    TCP_TRAN
}
