/*
 * Stand-in for the maker's shared networking library (com.netview.net), which is not available.
 * Only the members this app calls are declared.
 */
package com.netview.net.packet.app;

/**
 * App server's answer to a transfer allocation: the ticket (encrypted with the device key) and the
 * transfer server's public address.
 */
public class CT2A_ALLOC_TRANSFER_ACKPKT {

    public byte[] ticket;
    public String publicAddr;
    public int publicPort;
}
