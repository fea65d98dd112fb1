package com.melsatra.clientj.camera.net.pakcet;

import org.json.JSONArray;

import com.melsatra.nvs.minaprots.NVPPacket;

/**
 * Command packet: a JSON array of units (see NVCameraConnectHelper); the camera answers with the
 * same kind of packet.
 */
public class CT2CA_CMD_PKT {

    public JSONArray jsonArray;

    public CT2CA_CMD_PKT() {
    }

    /** The packet handed to the session; framed by NVPMINACodecFactory's encoder. */
    public NVPPacket encode() {
        return new NVPPacket(NVPPacket.TYPE_CMD, jsonArray.toString());
    }
}
