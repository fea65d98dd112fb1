package com.melsatra.clientj.camera.net.pakcet;

import com.melsatra.clientj.camera.media.NVCameraMediaFrame;

/**
 * Client-to-camera data packet: one media frame (talk-back audio).
 */
public class CT2CA_DATA_PKT {

    public NVCameraMediaFrame mediaFrame;

    public CT2CA_DATA_PKT() {
    }

    /** The bytes handed to the session; framed by NVPMINACodecFactory's encoder. */
    public byte[] encode() {
        throw new UnsupportedOperationException("waiting for the camera packet format (camera stack)");
    }
}
