package com.melsatra.clientj.camera.control;

/**
 * Which way audio flows on a camera session.
 */
public enum NVCameraAudioDirection {
    /** Camera sound to the app (listening). */
    CAMERA_TO_CLIENT,
    /** App microphone to the camera (talk-back). */
    CLIENT_TO_CAMERA
}
