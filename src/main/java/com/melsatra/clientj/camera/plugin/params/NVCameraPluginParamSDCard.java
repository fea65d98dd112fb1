package com.melsatra.clientj.camera.plugin.params;

/**
 * The camera's record (SD card) state, sent during replay and download.
 */
public class NVCameraPluginParamSDCard {

    public static final int STATE_UNAVAILABLE = 0;
    public static final int STATE_AVAILABLE   = 1;
    /** The recording was played to its end. */
    public static final int STATE_PLAYTOEND   = 2;
    /** Nothing was recorded at the asked time. */
    public static final int STATE_OUTOFRANGE  = 3;

    public int state;

    public NVCameraPluginParamSDCard() {
    }

    public NVCameraPluginParamSDCard(int state) {
        this.state = state;
    }
}
