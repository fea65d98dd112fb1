/*
 * Each doTCPTran2 call builds its own connector, sends one allocation request over a fresh TCP
 * session, waits for the reply and tears everything down before returning. Nothing is kept between
 * calls except the server address.
 */
package com.melsatra.clientj.camera.control.impl.v1.net;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.ReadFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.json.JSONObject;

import com.melsatra.nvs.minaprots.NVPMINACodecFactory;
import com.melsatra.nvs.minaprots.NVPPacket;
import com.netview.net.NetviewAddrPair;
import com.netview.net.packet.app.CT2A_ALLOC_TRANSFER_ACKPKT;

/**
 * Requests to the app server (the address in a device's serverAddr), one short session each.
 */
public class RequestMaker {

    /**
     * Used separately for the connect wait and the answer wait, so one call can block about a
     * minute.
     */
    private static final int TIMEOUT_IN_SECOND = 30;

    private final NetviewAddrPair appServer;

    public RequestMaker(NetviewAddrPair appServer) {
        this.appServer = appServer;
    }

    /**
     * Asks the app server for a transfer session to the camera; blocks until answered. Returns
     * null on failure (no answer in 30 seconds, or refused).
     */
    public CT2A_ALLOC_TRANSFER_ACKPKT doTCPTran2(String username, String serialNumber, int taskType, String deviceKey) {
        NioSocketConnector connector = new NioSocketConnector(1);
        try {
            connector.setHandler(new IoHandlerAdapter());
            connector.getFilterChain().addLast("NVPC", new ProtocolCodecFilter(new NVPMINACodecFactory("TDC TCP", 0, 0)));
            // Needed for session.read() below; MINA refuses synchronous reads when this is off.
            connector.getSessionConfig().setUseReadOperation(true);
            ConnectFuture connectFuture = connector.connect(new InetSocketAddress(appServer.addr, appServer.port));
            // A connect that does not finish within 30 seconds gives null; the finally block still
            // disposes the connector.
            if (!connectFuture.awaitUninterruptibly(TIMEOUT_IN_SECOND, TimeUnit.SECONDS)) {
                return null;
            }
            IoSession session = connectFuture.getSession();
            JSONObject request = new JSONObject().put("username", username).put("serialNumber", serialNumber)
                    .put("taskType", taskType).put("key", deviceKey);
            session.write(new NVPPacket(NVPPacket.TYPE_ALLOC_REQ, request.toString()));
            ReadFuture readFuture = session.read();
            Object answer = readFuture.awaitUninterruptibly(TIMEOUT_IN_SECOND, TimeUnit.SECONDS) ? readFuture.getMessage() : null;
            // Closed before decoding; the answer is already in hand.
            session.closeNow();
            // Any reply other than an allocation ack, including the null left by a read timeout,
            // gives null.
            if (answer instanceof NVPPacket && ((NVPPacket) answer).type == NVPPacket.TYPE_ALLOC_ACK) {
                return CT2A_ALLOC_TRANSFER_ACKPKT.decode(((NVPPacket) answer).body);
            }
        } catch (Exception e) {
            // Exceptions from connecting, writing or decoding are printed and turned into a null
            // result.
            e.printStackTrace();
        } finally {
            // Runs on every path, the early return included, and releases the connector's threads.
            connector.dispose();
        }
        return null;
    }
}
