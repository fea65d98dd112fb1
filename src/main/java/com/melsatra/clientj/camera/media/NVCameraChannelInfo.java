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
    /** Quality level of the channel (the values of the type-and-level maps). */
    public int level;
    /** Payload format of the channel's frames: "JPEG" (video) or "PCM16LE/8000" (mono audio). */
    public String codec;
    /** Picture size of a video channel. */
    public int width;
    public int height;

    public NVCameraChannelInfo() {
    }
}
