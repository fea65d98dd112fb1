/*
 * Stand-in for the camera device (and for the allocation and transfer servers that reach it from
 * outside the LAN), which cannot be had here. A device on 127.0.0.1 only, speaking the app's own
 * codec (NVPMINACodecFactory): it answers discovery probes (UDP), checks the login's device key,
 * streams JPEG pictures it paints (plus PCM sound) live or from a recorded time, answers and applies
 * plugins, and takes talk-back audio. A Wi-Fi change takes it off the network for rejoinMillis
 * (isOnline). Runs in a plain JVM. Not part of the app.
 */
package standin.camera;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.mina.core.service.IoAcceptor;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioDatagramAcceptor;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.melsatra.clientj.camera.control.NVCameraAudioDirection;
import com.melsatra.clientj.camera.control.impl.v3.NVCameraConnectHelper;
import com.melsatra.clientj.camera.control.impl.v3.NVCameraControlIOHandler;
import com.melsatra.clientj.camera.media.NVCameraChannelInfo.NVMediaChannelMediaType;
import com.melsatra.clientj.camera.media.NVCameraMediaFrame;
import com.melsatra.clientj.camera.net.pakcet.CT2CA_DATA_PKT;
import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo;
import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo.NVCameraPluginType;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamAudio;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamFlip;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamLight;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamLullaby;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamLullaby.NVCameraPluginLullabyName;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamPTZ;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamSDCard;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamTH;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamWiFi;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamWiFi.NVCameraWiFiCryptType;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamWiFiList;
import com.melsatra.nvs.minaprots.NVPMINACodecFactory;
import com.melsatra.nvs.minaprots.NVPPacket;
import com.netview.net.packet.app.CT2A_ALLOC_TRANSFER_ACKPKT;
import com.netview.net.packet.tran.CT2T_LOGIN_REQPKT;
import com.netview.net.ticket.TranTicketA2C;

public class CameraStandIn {

    private static final String HOST = "127.0.0.1";

    /** What the camera is. A port of 0 takes any free port (see the port getters). */
    public static class Options {
        public String serialNumber = "NV0001CAMERA";
        public String key = "standin-key";
        public String name = "Stand-in camera";
        public int cameraPort;
        public int discoveryPort;
        /** Allocation (app) server and transfer server of the TCP_TRAN path. */
        public int appPort;
        public int tranPort;
        /** Networks the camera sees; three made-up ones when empty. */
        public List<NVCameraPluginParamWiFi> networks = new ArrayList<NVCameraPluginParamWiFi>();
        /** Network the camera is on. */
        public String ssid = "HomeNet";
        public int fps = 5;
        /** Length of the recording that replay and download play from any past time. */
        public int recordSeconds = 3;
        /** Time the camera is off the network after it is moved to another Wi-Fi network. */
        public int rejoinMillis = 2000;
    }

    /** A granted transfer: who may log in with the ticket, and for which task. */
    private static class Ticket {
        final String username;
        final int taskType;

        Ticket(String username, int taskType) {
            this.username = username;
            this.taskType = taskType;
        }
    }

    /** One client session's state. */
    private static class Peer {
        boolean loggedIn;
        NVCameraAudioDirection direction = NVCameraAudioDirection.CAMERA_TO_CLIENT;
        ScheduledFuture<?> stream;
        JSONArray channels;
        long frameNumber;
    }

    private final Options options;
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);
    private final Map<String, Ticket> tickets = new ConcurrentHashMap<String, Ticket>();
    private final List<IoAcceptor> acceptors = new ArrayList<IoAcceptor>();
    private int cameraPort, discoveryPort, appPort, tranPort;

    private volatile boolean lightOn, flipOn, audioOn = true;
    private volatile NVCameraPluginLullabyName lullaby = NVCameraPluginLullabyName.SONG1;
    private volatile int pan, tilt;
    private volatile String ssid;
    private volatile long rejoinAt;
    private volatile boolean stopped;
    private final AtomicLong talkBytes = new AtomicLong();

    private CameraStandIn(Options options) {
        this.options = options;
        this.ssid = options.ssid;
        if (options.networks.isEmpty()) {
            options.networks.addAll(Arrays.asList(network("HomeNet", NVCameraWiFiCryptType.WPA2, 80),
                    network("Neighbours", NVCameraWiFiCryptType.WPA, 45), network("CafeOpen", NVCameraWiFiCryptType.OPEN, 20)));
        }
    }

    public static CameraStandIn start(Options options) throws IOException {
        CameraStandIn camera = new CameraStandIn(options);
        camera.cameraPort = camera.listen(new NioSocketAcceptor(), options.cameraPort, camera.new CameraHandler(false));
        camera.tranPort = camera.listen(new NioSocketAcceptor(), options.tranPort, camera.new CameraHandler(true));
        camera.appPort = camera.listen(new NioSocketAcceptor(), options.appPort, camera.new AllocationHandler());
        camera.discoveryPort = camera.listen(new NioDatagramAcceptor(), options.discoveryPort, camera.new DiscoveryHandler());
        return camera;
    }

    public void stop() {
        stopped = true;
        for (IoAcceptor acceptor : acceptors) {
            acceptor.dispose();
        }
        scheduler.shutdownNow();
    }

    public int cameraPort() { return cameraPort; }
    public int discoveryPort() { return discoveryPort; }
    public int appPort() { return appPort; }
    public boolean isLightOn() { return lightOn; }
    public boolean isFlipOn() { return flipOn; }
    /** Pan (positive = left) and tilt (positive = up) in degrees from the centre. */
    public int pan() { return pan; }
    public int tilt() { return tilt; }
    public String ssid() { return ssid; }
    /** On the network: running and not rejoining after a Wi-Fi change. */
    public boolean isOnline() { return !stopped && System.currentTimeMillis() >= rejoinAt; }
    /** Talk-back audio bytes received. */
    public long talkBytes() { return talkBytes.get(); }

    private int listen(IoAcceptor acceptor, int port, IoHandlerAdapter handler) throws IOException {
        acceptor.getFilterChain().addLast("NVPC", new ProtocolCodecFilter(new NVPMINACodecFactory("TDC TCP", 0, 0)));
        acceptor.setHandler(handler);
        acceptor.bind(new InetSocketAddress(HOST, port));
        acceptors.add(acceptor);
        return ((InetSocketAddress) acceptor.getLocalAddress()).getPort();
    }

    private static NVCameraPluginParamWiFi network(String ssid, NVCameraWiFiCryptType cryptType, int level) {
        NVCameraPluginParamWiFi wifi = new NVCameraPluginParamWiFi();
        wifi.ssid = ssid;
        wifi.cryptType = cryptType;
        wifi.level = level;
        return wifi;
    }

    /** Answers probes with the node the app lists. */
    private class DiscoveryHandler extends IoHandlerAdapter {
        @Override
        public void messageReceived(IoSession session, Object message) throws Exception {
            NVPPacket packet = (NVPPacket) message;
            String wanted = new JSONObject(packet.text()).optString("serialNumber", null);
            if (packet.type == NVPPacket.TYPE_SEARCH_REQ && (wanted == null || wanted.equals(options.serialNumber))) {
                session.write(new NVPPacket(NVPPacket.TYPE_SEARCH_ACK, new JSONObject().put("serialNumber", options.serialNumber)
                        .put("address", HOST + ":" + cameraPort).put("key", options.key).put("deviceName", options.name)
                        .put("online", true).put("serverAddr", HOST + ":" + appPort).put("wifiSSID", ssid).toString()));
            }
        }
    }

    /** The app server's transfer allocation: a ticket sealed with the device key for the transfer server. */
    private class AllocationHandler extends IoHandlerAdapter {
        @Override
        public void messageReceived(IoSession session, Object message) throws Exception {
            JSONObject request = new JSONObject(((NVPPacket) message).text());
            if (!options.serialNumber.equals(request.optString("serialNumber")) || !options.key.equals(request.optString("key"))) {
                session.write(new NVPPacket(NVPPacket.TYPE_ALLOC_ACK, "{\"result\":1}"));
                return;
            }
            String rawdata = options.serialNumber + ":" + request.optString("username") + ":" + UUID.randomUUID();
            tickets.put(rawdata, new Ticket(request.optString("username"), request.optInt("taskType")));
            CT2A_ALLOC_TRANSFER_ACKPKT ack = new CT2A_ALLOC_TRANSFER_ACKPKT();
            ack.ticket = TranTicketA2C.encode(rawdata, options.key.getBytes());
            ack.publicAddr = HOST;
            ack.publicPort = tranPort;
            session.write(ack.encode());
        }
    }

    /**
     * A client session with the camera: directly (LAN, login unit first) or through the transfer
     * server (transfer login with a ticket first; for live it starts streaming at once).
     */
    private class CameraHandler extends IoHandlerAdapter {
        private final boolean transfer;

        CameraHandler(boolean transfer) {
            this.transfer = transfer;
        }

        @Override
        public void sessionOpened(IoSession session) {
            session.setAttribute(Peer.class, new Peer());
        }

        @Override
        public void sessionClosed(IoSession session) {
            stopStream((Peer) session.getAttribute(Peer.class));
        }

        @Override
        public void exceptionCaught(IoSession session, Throwable cause) {
            session.closeNow();
        }

        @Override
        public void messageReceived(IoSession session, Object message) throws Exception {
            Peer peer = (Peer) session.getAttribute(Peer.class);
            NVPPacket packet = (NVPPacket) message;
            if (packet.type == NVPPacket.TYPE_TRAN_LOGIN_REQ && transfer) {
                CT2T_LOGIN_REQPKT req = CT2T_LOGIN_REQPKT.decode(packet.body);
                Ticket ticket = tickets.remove(req.ticket);
                peer.loggedIn = ticket != null && ticket.username.equals(req.clientID);
                session.write(new NVPPacket(NVPPacket.TYPE_TRAN_LOGIN_ACK, "{\"result\":" + (peer.loggedIn ? 0 : 1) + "}"));
                if (!peer.loggedIn) {
                    session.closeOnFlush();
                } else if (ticket.taskType == 1) {
                    select(session, peer, "LIVE", null, 0, 0);
                }
            } else if (packet.type == NVPPacket.TYPE_DATA && peer.loggedIn) {
                if (peer.direction == NVCameraAudioDirection.CLIENT_TO_CAMERA) {
                    talkBytes.addAndGet(CT2CA_DATA_PKT.decode(packet.body).data.length);
                }
            } else if (packet.type == NVPPacket.TYPE_CMD) {
                JSONArray units = new JSONArray(packet.text());
                for (int i = 0; i < units.length() && command(session, peer, units.getJSONObject(i)); i++) {
                }
            }
        }

        /** False when the session is refused (and closing). */
        private boolean command(IoSession session, Peer peer, JSONObject unit) throws JSONException {
            String cmd = unit.optString("cmd");
            if (NVCameraConnectHelper.CMD_LOGIN.equals(cmd) && !transfer) {
                peer.loggedIn = options.serialNumber.equals(unit.optString("serialNumber")) && options.key.equals(unit.optString("key"));
                answer(session, result(cmd, peer.loggedIn ? 0 : 1, "wrong serial number or device key"));
            } else if (!peer.loggedIn) {
                answer(session, result(cmd, 2, "not logged in"));
            } else if (NVCameraConnectHelper.CMD_SELECT_CHANNEL_V2.equals(cmd)) {
                select(session, peer, unit.optString("task"), unit.optJSONArray("channels"), unit.optLong("startTime"), unit.optLong("endTime"));
            } else if (NVCameraConnectHelper.CMD_LIST_CHANNELS.equals(cmd)) {
                answer(session, new JSONObject().put("cmd", NVCameraControlIOHandler.ANSWER_CHANNELS)
                        .put("channels", peer.channels != null ? peer.channels : channels(true, 0, true)));
            } else if (NVCameraConnectHelper.CMD_LIST_PLUGINS.equals(cmd)) {
                List<NVCameraPluginInfo> wanted = new ArrayList<NVCameraPluginInfo>();
                JSONArray ids = unit.optJSONArray("ids"), types = unit.optJSONArray("types");
                for (NVCameraPluginInfo info : plugins()) {
                    if ((ids == null || contains(ids, info.id)) && (types == null || contains(types, info.type.name()))) {
                        wanted.add(info);
                    }
                }
                answer(session, pluginsAnswer(wanted));
            } else if (NVCameraConnectHelper.CMD_SET_PLUGINS.equals(cmd)) {
                JSONArray array = unit.getJSONArray("plugins");
                for (int i = 0; i < array.length(); i++) {
                    setPlugin(session, NVCameraPluginInfo.fromJSON(array.getJSONObject(i)));
                }
            } else if (NVCameraConnectHelper.CMD_UPDATE_AUDIO_DIRECTION.equals(cmd)) {
                peer.direction = NVCameraAudioDirection.valueOf(unit.getString("direction"));
                answer(session, result(cmd, 0, null));
            } else {
                answer(session, result(cmd, 3, "unknown command"));
            }
            if (!peer.loggedIn) {
                session.closeOnFlush();
            }
            return peer.loggedIn;
        }
    }

    private static boolean contains(JSONArray array, Object value) {
        for (int i = 0; i < array.length(); i++) {
            if (String.valueOf(value).equals(array.opt(i).toString())) {
                return true;
            }
        }
        return false;
    }

    private static void answer(IoSession session, JSONObject unit) {
        session.write(new NVPPacket(NVPPacket.TYPE_CMD, new JSONArray().put(unit).toString()));
    }

    private static JSONObject result(String cmd, int result, String message) throws JSONException {
        return new JSONObject().put("cmd", cmd).put("result", result).putOpt("message", result == 0 ? null : message);
    }

    private static JSONObject pluginsAnswer(List<NVCameraPluginInfo> infos) throws JSONException {
        JSONArray array = new JSONArray();
        for (NVCameraPluginInfo info : infos) {
            array.put(info.toJSON());
        }
        return new JSONObject().put("cmd", NVCameraControlIOHandler.ANSWER_PLUGINS).put("plugins", array);
    }

    private List<NVCameraPluginInfo> plugins() {
        long seconds = System.currentTimeMillis() / 1000;
        NVCameraPluginParamTH th = new NVCameraPluginParamTH();
        th.t = 21000 + (int) (seconds % 40) * 50;
        th.h = 45000 + (int) (seconds % 30) * 200;
        NVCameraPluginParamPTZ ptz = new NVCameraPluginParamPTZ();
        ptz.left = pan > 0;
        ptz.leftDegree = Math.abs(pan);
        ptz.up = tilt > 0;
        ptz.upDegree = Math.abs(tilt);
        NVCameraPluginParamWiFi current = network(ssid, NVCameraWiFiCryptType.WPA2, 70);
        for (NVCameraPluginParamWiFi wifi : options.networks) {
            if (wifi.ssid.equals(ssid)) {
                current = wifi;
            }
        }
        NVCameraPluginParamWiFiList list = new NVCameraPluginParamWiFiList();
        list.wifiList = options.networks;
        Object[] params = {th, new NVCameraPluginParamLight(lightOn), new NVCameraPluginParamFlip(flipOn),
                new NVCameraPluginParamAudio(audioOn), new NVCameraPluginParamLullaby(lullaby), ptz, current, list};
        List<NVCameraPluginInfo> infos = new ArrayList<NVCameraPluginInfo>();
        for (int i = 0; i < params.length; i++) {
            infos.add(new NVCameraPluginInfo(i + 1, NVCameraPluginType.values()[i], params[i]));
        }
        return infos;
    }

    /** Applies a write by type and echoes the new state; a Wi-Fi change shows in later lists and discovery. */
    private void setPlugin(IoSession session, NVCameraPluginInfo info) throws JSONException {
        switch (info.type) {
        case LIGHT: lightOn = ((NVCameraPluginParamLight) info.param).lightOn; break;
        case FLIP: flipOn = ((NVCameraPluginParamFlip) info.param).flipOn; break;
        case AUDIO: audioOn = ((NVCameraPluginParamAudio) info.param).audioOn; break;
        case LULLABY: lullaby = ((NVCameraPluginParamLullaby) info.param).name; break;
        case PTZ:
            NVCameraPluginParamPTZ ptz = (NVCameraPluginParamPTZ) info.param;
            pan = Math.max(-170, Math.min(170, pan + (ptz.left ? ptz.leftDegree : -ptz.leftDegree)));
            tilt = Math.max(-60, Math.min(60, tilt + (ptz.up ? ptz.upDegree : -ptz.upDegree)));
            break;
        case WIFI:
            NVCameraPluginParamWiFi wifi = (NVCameraPluginParamWiFi) info.param;
            if (wifi.cryptType != NVCameraWiFiCryptType.OPEN && (wifi.password == null || wifi.password.isEmpty())) {
                answer(session, result(NVCameraConnectHelper.CMD_SET_PLUGINS, 4, "password needed for " + wifi.ssid));
            } else {
                ssid = wifi.ssid;
                rejoinAt = System.currentTimeMillis() + options.rejoinMillis;
            }
            return;
        default:
            answer(session, result(NVCameraConnectHelper.CMD_SET_PLUGINS, 5, "read-only plugin " + info.type));
            return;
        }
        answer(session, pluginsAnswer(Arrays.asList(plugins().get(info.type.ordinal()))));
    }

    private JSONArray channels(boolean video, int level, boolean audio) throws JSONException {
        JSONArray channels = new JSONArray();
        if (video) {
            channels.put(new JSONObject().put("mediaType", "VIDEO").put("level", level).put("codec", "JPEG")
                    .put("width", FramePainter.width(level)).put("height", FramePainter.height(level)));
        }
        if (audio) {
            channels.put(new JSONObject().put("mediaType", "AUDIO").put("level", 0).put("codec", "PCM16LE/8000"));
        }
        return channels;
    }

    /**
     * Answers the channels and streams: live from now on, or for replay and download the recording
     * from startSec (recordSeconds long, download up to endSec), then an SD-card "played to end".
     */
    private void select(final IoSession session, final Peer peer, String task, JSONArray wanted, long startSec, long endSec)
            throws JSONException {
        stopStream(peer);
        boolean video = wanted == null, audio = wanted == null;
        int level = 0;
        for (int i = 0; wanted != null && i < wanted.length(); i++) {
            if ("VIDEO".equals(wanted.getJSONObject(i).getString("mediaType"))) {
                video = true;
                level = wanted.getJSONObject(i).optInt("level");
            } else {
                audio = true;
            }
        }
        peer.channels = channels(video, level, audio);
        answer(session, new JSONObject().put("cmd", NVCameraControlIOHandler.ANSWER_CHANNELS).put("channels", peer.channels));
        final boolean live = "LIVE".equals(task);
        if (!live && startSec * 1000 > System.currentTimeMillis()) {
            answer(session, pluginsAnswer(Arrays.asList(sdcard(NVCameraPluginParamSDCard.STATE_OUTOFRANGE))));
            return;
        }
        final long interval = 1000 / options.fps;
        long frames = options.recordSeconds * options.fps;
        if ("DOWNLOAD".equals(task) && endSec > startSec) {
            frames = Math.min(frames, (endSec - startSec) * options.fps);
        }
        final long limit = live ? Long.MAX_VALUE : frames, base = startSec * 1000;
        final boolean withVideo = video, withAudio = audio;
        final int videoLevel = level;
        peer.stream = scheduler.scheduleAtFixedRate(new Runnable() {
            long n;

            @Override
            public void run() {
                // Once past the end it idles until the next selection or the session's close cancels it.
                try {
                    if (n > limit || !session.isConnected()) {
                        return;
                    }
                    if (n == limit) {
                        answer(session, pluginsAnswer(Arrays.asList(sdcard(NVCameraPluginParamSDCard.STATE_PLAYTOEND))));
                        n++;
                        return;
                    }
                    long time = live ? System.currentTimeMillis() : base + n * interval;
                    if (withVideo) {
                        send(session, NVMediaChannelMediaType.VIDEO, time, FramePainter.jpeg(videoLevel, peer.frameNumber++, lightOn, flipOn, pan, tilt));
                    }
                    if (withAudio) {
                        send(session, NVMediaChannelMediaType.AUDIO, time, FramePainter.pcm(n * 8 * interval, (int) interval));
                    }
                    if (live && n > 0 && n % (5 * options.fps) == 0) {
                        answer(session, pluginsAnswer(plugins().subList(0, 1)));
                    }
                    n++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, interval, interval, TimeUnit.MILLISECONDS);
    }

    private static NVCameraPluginInfo sdcard(int state) {
        return new NVCameraPluginInfo(NVCameraPluginType.SDCARD.ordinal() + 1, NVCameraPluginType.SDCARD, new NVCameraPluginParamSDCard(state));
    }

    private static void send(IoSession session, NVMediaChannelMediaType type, long timestamp, byte[] data) {
        CT2CA_DATA_PKT packet = new CT2CA_DATA_PKT();
        packet.mediaFrame = new NVCameraMediaFrame();
        packet.mediaFrame.mediaType = type;
        packet.mediaFrame.timestamp = timestamp;
        packet.mediaFrame.keyFrame = true;
        packet.mediaFrame.data = data;
        session.write(packet.encode());
    }

    private static void stopStream(Peer peer) {
        if (peer != null && peer.stream != null) {
            peer.stream.cancel(false);
            peer.stream = null;
        }
    }

    /**
     * Runs a camera until killed. Options: --serial S --key K --name N --port P (camera, 18800)
     * --discovery-port P (18808) --app-port P (18801) --tran-port P (18802) --ssid S
     * --wifi SSID:OPEN|WEP|WPA|WPA2:LEVEL (repeatable) --fps N --record-seconds N.
     */
    public static void main(String[] args) throws IOException {
        Options options = new Options();
        options.cameraPort = 18800;
        options.discoveryPort = 18808;
        options.appPort = 18801;
        options.tranPort = 18802;
        for (int i = 0; i + 1 < args.length; i += 2) {
            String value = args[i + 1];
            switch (args[i]) {
            case "--serial": options.serialNumber = value; break;
            case "--key": options.key = value; break;
            case "--name": options.name = value; break;
            case "--port": options.cameraPort = Integer.parseInt(value); break;
            case "--discovery-port": options.discoveryPort = Integer.parseInt(value); break;
            case "--app-port": options.appPort = Integer.parseInt(value); break;
            case "--tran-port": options.tranPort = Integer.parseInt(value); break;
            case "--ssid": options.ssid = value; break;
            case "--fps": options.fps = Integer.parseInt(value); break;
            case "--record-seconds": options.recordSeconds = Integer.parseInt(value); break;
            case "--wifi":
                String[] parts = value.split(":");
                options.networks.add(network(parts[0], NVCameraWiFiCryptType.valueOf(parts[1]), Integer.parseInt(parts[2])));
                break;
            default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        CameraStandIn camera = start(options);
        System.out.println("Camera stand-in " + options.serialNumber + " (key " + options.key + ") on " + HOST + ": camera "
                + camera.cameraPort + ", discovery " + camera.discoveryPort + " (udp), app server " + camera.appPort
                + ", transfer " + camera.tranPort);
    }
}
