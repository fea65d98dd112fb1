package com.melsatra.nvs.minaprots;

import java.nio.charset.StandardCharsets;

/**
 * One framed packet: a type and its body. The packets' encode() return it, NVPMINACodecFactory
 * writes it as a frame and its decoder hands it to the session's handler.
 */
public class NVPPacket {

    /** Client and camera command units, a JSON array (both ways). */
    public static final int TYPE_CMD             = 1;
    /** One media frame (both ways), see CT2CA_DATA_PKT. */
    public static final int TYPE_DATA            = 2;
    /** Client login to a transfer server (JSON). */
    public static final int TYPE_TRAN_LOGIN_REQ  = 3;
    /** Transfer server's answer to the login (JSON, result 0 = ready). */
    public static final int TYPE_TRAN_LOGIN_ACK  = 4;
    /** Transfer allocation request to the app server (JSON). */
    public static final int TYPE_ALLOC_REQ       = 5;
    /** App server's allocation answer (JSON). */
    public static final int TYPE_ALLOC_ACK       = 6;
    /** Camera search probe (UDP, JSON). */
    public static final int TYPE_SEARCH_REQ      = 7;
    /** A camera's answer to the probe (UDP, JSON). */
    public static final int TYPE_SEARCH_ACK      = 8;

    public final int type;
    public final byte[] body;

    public NVPPacket(int type, byte[] body) {
        this.type = type;
        this.body = body;
    }

    public NVPPacket(int type, String text) {
        this(type, text.getBytes(StandardCharsets.UTF_8));
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }
}
