package com.melsatra.clientj.camera.media;

import com.melsatra.clientj.camera.media.NVCameraChannelInfo.NVMediaChannelMediaType;

/**
 * One audio or video frame, received from the camera or sent to it (talk-back). The payload's
 * format is the codec of the session's channel of that media type.
 */
public class NVCameraMediaFrame {

    public NVMediaChannelMediaType mediaType;
    /** Capture time in milliseconds (for replay, the recording's time). */
    public long timestamp;
    public boolean keyFrame;
    /** Encoded payload. */
    public byte[] data;

    public NVCameraMediaFrame() {
    }
}
