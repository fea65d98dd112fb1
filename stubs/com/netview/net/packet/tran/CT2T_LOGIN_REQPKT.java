/*
 * Stand-in for the maker's shared networking library (com.netview.net), which is not available.
 * Only the members this app calls are declared.
 */
package com.netview.net.packet.tran;

/**
 * Client login to a transfer server with the ticket from the app server.
 */
public class CT2T_LOGIN_REQPKT {

    public String clientID;
    public String ticket;

    public CT2T_LOGIN_REQPKT() {
    }

    public byte[] encode() {
        throw new UnsupportedOperationException("waiting for the transfer login packet (shared networking library)");
    }
}
