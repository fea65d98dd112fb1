/*
 * Stand-in for the maker's shared networking library (com.netview.net), which is not available.
 * Only the members this app and the camera stand-in call are declared.
 */
package com.netview.net.packet.app;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import com.melsatra.nvs.minaprots.NVPPacket;

/**
 * App server's answer to a transfer allocation: the ticket (encrypted with the device key) and the
 * transfer server's public address. Body: {"result":0, "ticket":hex, "publicAddr", "publicPort"}.
 */
public class CT2A_ALLOC_TRANSFER_ACKPKT {

    public byte[] ticket;
    public String publicAddr;
    public int publicPort;

    public NVPPacket encode() {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : ticket) {
                hex.append(String.format("%02x", b));
            }
            return new NVPPacket(NVPPacket.TYPE_ALLOC_ACK, new JSONObject().put("result", 0).put("ticket", hex)
                    .put("publicAddr", publicAddr).put("publicPort", publicPort).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The answer in an allocation-ack body; null when the server refused. */
    public static CT2A_ALLOC_TRANSFER_ACKPKT decode(byte[] body) throws JSONException {
        JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
        if (json.optInt("result", -1) != 0) {
            return null;
        }
        CT2A_ALLOC_TRANSFER_ACKPKT ack = new CT2A_ALLOC_TRANSFER_ACKPKT();
        String hex = json.getString("ticket");
        ack.ticket = new byte[hex.length() / 2];
        for (int i = 0; i < ack.ticket.length; i++) {
            ack.ticket[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        ack.publicAddr = json.getString("publicAddr");
        ack.publicPort = json.getInt("publicPort");
        return ack;
    }
}
