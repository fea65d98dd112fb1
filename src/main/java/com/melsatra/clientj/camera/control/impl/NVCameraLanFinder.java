/*
 * Runs at most one discovery search at a time, each on its own thread, which opens a MINA UDP
 * session to the target, repeats the probe, and turns each search answer into an NVDeviceNode for
 * the callback. The current search thread also works as a token. stop and startSearch replace or
 * clear it, and the answer handler, the probe loop and the final report each compare it with their
 * own thread to decide whether to keep reporting. Answers are deduplicated by serial number within
 * one search.
 */
package com.melsatra.clientj.camera.control.impl;

import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioDatagramConnector;
import org.json.JSONObject;

import com.melsatra.clientj.camera.control.NVCameraFinderCallbackInterf;
import com.melsatra.clientj.camera.control.NVCameraFinderInterf;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.nvs.minaprots.NVPMINACodecFactory;
import com.melsatra.nvs.minaprots.NVPPacket;
import com.netview.net.NetviewAddrPair;

/**
 * Finds cameras by sending a search probe over UDP once a second to the discovery target; each
 * camera that hears it answers with its node (serialNumber, address "host:port", key, deviceName,
 * online, wifiSSID); the node gets no serverAddr, which marks it LAN-found in the app. The target
 * is the system property nv.camera.discovery, "127.0.0.1:18808" when unset: only loopback, no
 * broadcast.
 */
public class NVCameraLanFinder implements NVCameraFinderInterf {

    public static final String TARGET_PROPERTY = "nv.camera.discovery";
    public static final String DEFAULT_TARGET  = "127.0.0.1:18808";

    private final NVCameraFinderCallbackInterf callback;
    private volatile Thread searchThread;

    public NVCameraLanFinder(NVCameraFinderCallbackInterf callback) {
        this.callback = callback;
    }

    /** serialNumber null = any camera. Reports onSearchEnd after timeoutInSecond unless stopped. */
    @Override
    public synchronized void startSearch(final int timeoutInSecond, final String serialNumber) {
        // Ends any running search first. Its late answers are then dropped, because searchThread
        // no longer points at it.
        stop();
        searchThread = new Thread("NVCameraLanFinder") {
            @Override
            public void run() {
                search(this, timeoutInSecond, serialNumber);
            }
        };
        searchThread.start();
    }

    /** Ends the search; nothing more is reported, not even onSearchEnd. */
    @Override
    public synchronized void stop() {
        Thread thread = searchThread;
        // Cleared before the interrupt so that the old thread, on waking, sees it is no longer
        // current and skips onSearchEnd.
        searchThread = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    private void search(final Thread self, int timeoutInSecond, final String serialNumber) {
        callback.onSearchStart();
        final Set<String> found = new HashSet<String>();
        // One IO processor thread; the handler below runs on it, not on the search thread.
        NioDatagramConnector connector = new NioDatagramConnector(1);
        connector.getFilterChain().addLast("NVPC", new ProtocolCodecFilter(new NVPMINACodecFactory("TDC UDP", 0, 0)));
        connector.setHandler(new IoHandlerAdapter() {
            @Override
            public void messageReceived(IoSession session, Object message) throws Exception {
                NVPPacket packet = (NVPPacket) message;
                if (packet.type != NVPPacket.TYPE_SEARCH_ACK) {
                    return;
                }
                JSONObject json = new JSONObject(packet.text());
                NVDeviceNode node = new NVDeviceNode();
                node.serialNumber = json.getString("serialNumber");
                node.address = json.getString("address");
                node.key = json.getString("key");
                node.deviceName = json.optString("deviceName", node.serialNumber);
                node.online = json.optBoolean("online", true);
                // isNull is true both for a missing key and for an explicit null, so either one
                // leaves wifiSSID null.
                node.wifiSSID = json.isNull("wifiSSID") ? null : json.getString("wifiSSID");
                boolean wanted = serialNumber == null || serialNumber.equals(node.serialNumber);
                synchronized (found) {
                    // add returns false for a serial already reported, so a camera answering every
                    // probe is reported once. Answers that arrive after stop or a restart fail the
                    // thread check.
                    wanted = wanted && searchThread == self && found.add(node.serialNumber);
                }
                if (wanted) {
                    callback.onDeviceFound(node);
                }
            }
        });
        try {
            NetviewAddrPair target = NetviewAddrPair.getInstance(System.getProperty(TARGET_PROPERTY, DEFAULT_TARGET));
            ConnectFuture future = connector.connect(new InetSocketAddress(target.addr, target.port)).awaitUninterruptibly();
            IoSession session = future.getSession();
            // putOpt leaves out a null serialNumber, so a search for any camera sends an empty
            // object.
            JSONObject probe = new JSONObject().putOpt("serialNumber", serialNumber);
            // Sends one probe per second while this search is still current. timeoutInSecond 5
            // sends five probes over about five seconds; 0 sends none, and the search ends at
            // once.
            for (int i = 0; i < timeoutInSecond && searchThread == self; i++) {
                session.write(new NVPPacket(NVPPacket.TYPE_SEARCH_REQ, probe.toString()));
                Thread.sleep(1000);
            }
        } catch (InterruptedException e) {
            // stopped
        } catch (Exception e) {
            // Other failures, such as a failed connect, are printed and fall through, so the
            // search still ends with onSearchEnd.
            e.printStackTrace();
        } finally {
            connector.dispose();
        }
        // Uses the same lock as startSearch and stop, so a search stopped or replaced during its
        // last second returns without reporting its end.
        synchronized (this) {
            if (searchThread != self) {
                return;
            }
            searchThread = null;
        }
        callback.onSearchEnd();
    }
}
