/*
 * Stand-in for the maker's shared networking library (com.netview.net), which is not available.
 * Only the members this app calls are declared.
 */
package com.netview.net.ticket;

/**
 * A transfer ticket issued by the app server for the client.
 */
public class TranTicketA2C {

    public String rawdata;

    public TranTicketA2C(String rawdata) {
        this.rawdata = rawdata;
    }

    /** Decrypts a ticket with the device key. */
    public static String decode(byte[] ticket, byte[] key) {
        throw new UnsupportedOperationException("waiting for the transfer ticket decoding (shared networking library)");
    }
}
