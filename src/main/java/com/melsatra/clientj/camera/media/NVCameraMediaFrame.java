package com.melsatra.clientj.camera.media;

import com.melsatra.clientj.camera.media.NVCameraChannelInfo.NVMediaChannelMediaType;

/**
 * One audio or video frame, received from the camera or sent to it (talk-back).
 */
public class NVCameraMediaFrame {

    public NVMediaChannelMediaType mediaType;
    /** Capture time in milliseconds. */
    public long timestamp;
    public boolean keyFrame;
    /** Encoded payload. */
    public byte[] data;

    public NVCameraMediaFrame() {
    }
}
