package com.melsatra.clientj.camera.net.pakcet;

import org.json.JSONArray;

/**
 * Client-to-camera command packet: a JSON array of command units.
 */
public class CT2CA_CMD_PKT {

    public JSONArray jsonArray;

    public CT2CA_CMD_PKT() {
    }

    /** The bytes handed to the session; framed by NVPMINACodecFactory's encoder. */
    public byte[] encode() {
        throw new UnsupportedOperationException("waiting for the camera packet format (camera stack)");
    }
}
