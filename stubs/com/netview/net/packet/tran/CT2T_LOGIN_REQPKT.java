/*
 * Stand-in for the maker's shared networking library (com.netview.net), which is not available.
 * Only the members this app and the camera stand-in call are declared.
 */
package com.netview.net.packet.tran;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import com.melsatra.nvs.minaprots.NVPPacket;

/**
 * Client login to a transfer server with the ticket from the app server. Body:
 * {"clientID", "ticket"}.
 */
public class CT2T_LOGIN_REQPKT {

    public String clientID;
    public String ticket;

    public CT2T_LOGIN_REQPKT() {
    }

    public NVPPacket encode() {
        try {
            return new NVPPacket(NVPPacket.TYPE_TRAN_LOGIN_REQ, new JSONObject().put("clientID", clientID).put("ticket", ticket).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static CT2T_LOGIN_REQPKT decode(byte[] body) throws JSONException {
        JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
        CT2T_LOGIN_REQPKT req = new CT2T_LOGIN_REQPKT();
        req.clientID = json.optString("clientID");
        req.ticket = json.optString("ticket");
        return req;
    }
}
