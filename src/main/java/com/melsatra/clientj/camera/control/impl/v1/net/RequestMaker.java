package com.melsatra.clientj.camera.control.impl.v1.net;

import com.netview.net.NetviewAddrPair;
import com.netview.net.packet.app.CT2A_ALLOC_TRANSFER_ACKPKT;

/**
 * Requests to the app server (the address in a device's serverAddr).
 */
public class RequestMaker {

    private final NetviewAddrPair appServer;

    public RequestMaker(NetviewAddrPair appServer) {
        this.appServer = appServer;
    }

    /**
     * Asks the app server for a transfer session to the camera; blocks until answered. Returns
     * null on failure.
     */
    public CT2A_ALLOC_TRANSFER_ACKPKT doTCPTran2(String username, String serialNumber, int taskType, String deviceKey) {
        throw new UnsupportedOperationException("waiting for the app-server transfer request (camera stack), server " + appServer);
    }
}
