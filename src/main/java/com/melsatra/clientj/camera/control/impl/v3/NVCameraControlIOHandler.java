/*
 * Receives a session's decoded packets and dispatches them by packet type. Data packets are
 * decoded into frames, counted and forwarded, and the transfer login ack sets tranSessionReady or
 * reports an error. Command packets are split into units that replace currentChannels or report
 * plugins one by one. Session open and close and any exception map to the connection callbacks.
 * The counters are optional and may be set at any time after construction.
 */
package com.melsatra.clientj.camera.control.impl.v3;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.json.JSONArray;
import org.json.JSONObject;

import com.melsatra.clientj.camera.control.NVCameraConnectionType;
import com.melsatra.clientj.camera.control.NVCameraControlCallbackInterf;
import com.melsatra.clientj.camera.media.NVCameraChannelInfo;
import com.melsatra.clientj.camera.media.NVCameraChannelInfo.NVMediaChannelMediaType;
import com.melsatra.clientj.camera.media.NVCameraMediaFrame;
import com.melsatra.clientj.camera.net.pakcet.CT2CA_DATA_PKT;
import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo;
import com.melsatra.nvs.minaprots.NVPPacket;

/**
 * Receives a camera session's packets on the MINA thread and turns them into callback calls.
 * The camera answers with command packets whose units are {"cmd":"channels","channels":[..]},
 * {"cmd":"plugins","plugins":[..]} or the command's name with a "result" (non-zero = refused,
 * reported as an error), and sends media as data packets.
 */
public class NVCameraControlIOHandler extends IoHandlerAdapter {

    public static final String ANSWER_CHANNELS = "channels";
    public static final String ANSWER_PLUGINS  = "plugins";

    /**
     * Read only when the session opens, to tell the callback how the camera was reached.
     */
    public NVCameraConnectionType connectionType;
    /** Channels from the camera's last channel answer. */
    public List<NVCameraChannelInfo> currentChannels;
    /** Set on the MINA thread once the transfer server accepted the login; polled by the controller. */
    public volatile boolean tranSessionReady = false;

    private final NVCameraControlCallbackInterf callback;
    /**
     * Volatile because setCounters may run on a different thread from the one that counts. They
     * stay null until set, and while null, counting is skipped.
     */
    private volatile AtomicLong videoCounter;
    private volatile AtomicLong audioCounter;
    private volatile AtomicLong totalCounter;

    public NVCameraControlIOHandler(NVCameraControlCallbackInterf callback, NVCameraConnectionType connectionType) {
        this.callback = callback;
        this.connectionType = connectionType;
    }

    /** Counters that received media bytes are added to. */
    public void setCounters(AtomicLong videoCounter, AtomicLong audioCounter, AtomicLong totalCounter) {
        this.videoCounter = videoCounter;
        this.audioCounter = audioCounter;
        this.totalCounter = totalCounter;
    }

    @Override
    public void sessionOpened(IoSession session) throws Exception {
        callback.onConnectionEstablished(connectionType);
    }

    @Override
    public void messageReceived(IoSession session, Object message) throws Exception {
        NVPPacket packet = (NVPPacket) message;
        switch (packet.type) {
        case NVPPacket.TYPE_DATA:
            NVCameraMediaFrame frame = CT2CA_DATA_PKT.decode(packet.body);
            // The total counts the whole body, the 10-byte header included, while the per-type
            // counters count only the payload: a 1010-byte video body adds 1010 to the total and
            // 1000 to video.
            count(totalCounter, packet.body.length);
            // Any media type other than VIDEO is counted as audio.
            count(frame.mediaType == NVMediaChannelMediaType.VIDEO ? videoCounter : audioCounter, frame.data.length);
            callback.onMediaAvaliable(frame);
            break;
        case NVPPacket.TYPE_TRAN_LOGIN_ACK:
            // A missing result reads as -1 and is treated like a refusal.
            if (new JSONObject(packet.text()).optInt("result", -1) == 0) {
                tranSessionReady = true;
            } else {
                callback.onErrorHappend();
            }
            break;
        case NVPPacket.TYPE_CMD:
            JSONArray units = new JSONArray(packet.text());
            // Units are handled in array order, so several answers in one packet reach the
            // callback in the order the camera sent them.
            for (int i = 0; i < units.length(); i++) {
                handleUnit(units.getJSONObject(i));
            }
            // Other packet types fall out of the switch unhandled.
            break;
        }
    }

    private void handleUnit(JSONObject unit) throws Exception {
        String cmd = unit.optString("cmd");
        // Checked before the cmd, so a refusal of any command, even one named channels, only
        // raises an error. A unit without a result counts as accepted.
        if (unit.optInt("result", 0) != 0) {
            System.out.println("Camera refused " + cmd + ": " + unit.optString("message"));
            callback.onErrorHappend();
        } else if (ANSWER_CHANNELS.equals(cmd)) {
            JSONArray array = unit.getJSONArray("channels");
            List<NVCameraChannelInfo> channels = new ArrayList<NVCameraChannelInfo>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                NVCameraChannelInfo info = new NVCameraChannelInfo();
                // An unknown media type name throws; MINA routes the exception to exceptionCaught
                // and so to onErrorHappend.
                info.mediaType = NVMediaChannelMediaType.valueOf(json.getString("mediaType"));
                info.width = json.optInt("width");
                info.height = json.optInt("height");
                channels.add(info);
            }
            // Replaced before the callback, so code reading currentChannels from inside it sees
            // the new list.
            currentChannels = channels;
            callback.onChannelSelected(channels);
        } else if (ANSWER_PLUGINS.equals(cmd)) {
            JSONArray array = unit.getJSONArray("plugins");
            for (int i = 0; i < array.length(); i++) {
                // One callback per plugin; a malformed plugin throws and stops the rest of the
                // array.
                callback.onPluginInfoAvaliable(NVCameraPluginInfo.fromJSON(array.getJSONObject(i)));
            }
        }
    }

    /**
     * A null counter means counting is off, so the bytes are dropped.
     */
    private static void count(AtomicLong counter, int bytes) {
        if (counter != null) {
            counter.addAndGet(bytes);
        }
    }

    @Override
    public void sessionClosed(IoSession session) throws Exception {
        callback.onConnectionLost();
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
        cause.printStackTrace();
        callback.onErrorHappend();
    }
}
