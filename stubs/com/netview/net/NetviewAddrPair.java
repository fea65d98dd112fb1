/*
 * Stand-in for the maker's shared networking library (com.netview.net), which is not available.
 * Only the members this app calls are declared.
 */
package com.netview.net;

/**
 * A host and port.
 */
public class NetviewAddrPair {

    public String addr;
    public int port;

    public NetviewAddrPair(String addr, int port) {
        this.addr = addr;
        this.port = port;
    }

    /**
     * Parses "host:port"; null when the text is null or not of that form.
     */
    public static NetviewAddrPair getInstance(String hostAndPort) {
        if (hostAndPort == null) {
            return null;
        }
        int colon = hostAndPort.lastIndexOf(':');
        if (colon <= 0) {
            return null;
        }
        try {
            return new NetviewAddrPair(hostAndPort.substring(0, colon), Integer.parseInt(hostAndPort.substring(colon + 1).trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return addr + ":" + port;
    }
}
