package com.melsatra.clientj.camera.media;

/**
 * One media channel of a camera session, as the camera reports it.
 */
public class NVCameraChannelInfo {

    public enum NVMediaChannelMediaType {
        VIDEO,
        AUDIO
    }

    /** What a session's media is for. */
    public enum NVMediaChannelTaskType {
        UNKNOWN,
        LIVE,
        REPLAY,
        DOWNLOAD
    }

    public NVMediaChannelMediaType mediaType;
    /** Picture size of a video channel. */
    public int width;
    public int height;

    public NVCameraChannelInfo() {
    }
}
