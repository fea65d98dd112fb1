/*
 * Exercises NVCameraControlFactory end to end against a CameraStandIn camera on loopback, which is
 * started before every test and stopped after it. Tests configure the factory with a key manager
 * from keys(), get a controller for an NVDeviceNode from node(), and observe results through a
 * Recorder whose queues and latches gather callbacks arriving on other threads. Assertions check
 * both what the callbacks reported and the camera's own state, such as light, pan, flip and SSID.
 * The cases are LAN discovery, a full LAN session, the fallback to the server address, a refused
 * connect with no credential, and a wrong device key.
 */
package com.melsatra.clientj.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.melsatra.clientj.camera.control.NVCameraConnectionType;
import com.melsatra.clientj.camera.control.NVCameraControlCallbackInterf;
import com.melsatra.clientj.camera.control.NVCameraControllerInterf;
import com.melsatra.clientj.camera.control.NVCameraFinderCallbackInterf;
import com.melsatra.clientj.camera.control.NVCameraFinderInterf;
import com.melsatra.clientj.camera.control.impl.NVCameraLanFinder;
import com.melsatra.clientj.camera.media.NVCameraChannelInfo;
import com.melsatra.clientj.camera.media.NVCameraChannelInfo.NVMediaChannelMediaType;
import com.melsatra.clientj.camera.media.NVCameraMediaFrame;
import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo;
import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo.NVCameraPluginType;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamFlip;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamLight;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamPTZ;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamSDCard;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamWiFi;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamWiFiList;
import com.melsatra.clientj.webapi.NVKeyManager;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.common.webapi.pojo.user.NVUserCredential;
import com.melsatra.common.webapi.pojo.user.NVUserToken;

import standin.camera.CameraStandIn;

/** The camera jobs, through the factory and the V3 controller, against the camera stand-in on loopback. */
public class NVCameraControlFactoryTest {

    /**
     * Device key the camera is started with; node() presents it unless a test passes a different
     * one.
     */
    private static final String KEY = "secret-key";
    private CameraStandIn camera;

    @Before
    public void startCamera() throws Exception {
        CameraStandIn.Options options = new CameraStandIn.Options();
        options.serialNumber = "NV0001TEST";
        options.key = KEY;
        options.recordSeconds = 1;
        camera = CameraStandIn.start(options);
    }

    @After
    public void stopCamera() {
        camera.stop();
    }

    @Test
    public void lanDiscoveryReportsTheCameraWithAddressAndKeyAndEnds() throws Exception {
        // Points discovery at the camera's discovery port on loopback.
        System.setProperty(NVCameraLanFinder.TARGET_PROPERTY, "127.0.0.1:" + camera.discoveryPort());
        final BlockingQueue<NVDeviceNode> found = new LinkedBlockingQueue<NVDeviceNode>();
        final CountDownLatch ended = new CountDownLatch(1);
        NVCameraFinderInterf finder = NVCameraControlFactory.getCameraFinder(new NVCameraFinderCallbackInterf() {
            public void onSearchStart() {}
            public void onDeviceFound(NVDeviceNode deviceNode) { found.add(deviceNode); }
            public void onSearchEnd() { ended.countDown(); }
            public void onConfigSucc(String arg0, String arg1) {}
        });
        finder.startSearch(2, null);
        NVDeviceNode node = found.poll(5, TimeUnit.SECONDS);
        assertEquals("NV0001TEST", node.serialNumber);
        // The node reports the camera's control port, not the discovery port that was probed, and
        // it carries the device key.
        assertEquals("127.0.0.1:" + camera.cameraPort(), node.address);
        assertEquals(KEY, node.key);
        // Once onSearchEnd has fired the queue must be empty, so the camera was reported exactly
        // once during the search.
        assertTrue(ended.await(5, TimeUnit.SECONDS));
        assertTrue(found.isEmpty());
        System.clearProperty(NVCameraLanFinder.TARGET_PROPERTY);
    }

    @Test
    public void lanSessionStreamsListsAndAppliesPluginsReplaysAndChangesWifi() throws Exception {
        // The key manager here has no credential, yet this LAN session still succeeds.
        NVCameraControlFactory.init(keys(null));
        Recorder live = new Recorder();
        NVCameraControllerInterf controller = NVCameraControlFactory.getCameraController(live, node(camera.cameraPort(), KEY));
        // The third argument is null here; the replay session below passes a timestamp in that
        // place instead.
        assertTrue(controller.connectMedia(1, Collections.singletonMap(NVMediaChannelMediaType.VIDEO, 1), null, null));
        // The camera answers on its LAN port, so the controller reports TCP_LAN.
        assertEquals(NVCameraConnectionType.TCP_LAN, controller.getCurrnetConnectionType());
        // The channel list from onChannelSelected announces a width of 640 for its first channel.
        assertEquals(640, live.channels.poll(5, TimeUnit.SECONDS).get(0).width);
        // The frame payload must be an image that ImageIO can decode, and its width must match the
        // announced channel.
        assertEquals(640, ImageIO.read(new ByteArrayInputStream(live.frame().data)).getWidth());
        // plugin() discards every entry of another type while it searches, so this lookup consumes
        // the queue up to TH and later lookups only see what came after it.
        assertNotNull(live.plugin(NVCameraPluginType.TH));
        assertNotNull(live.plugin(NVCameraPluginType.WIFILIST)); // the end of the list

        NVCameraPluginInfo light = new NVCameraPluginInfo();
        light.type = NVCameraPluginType.LIGHT;
        light.param = new NVCameraPluginParamLight(true);
        // The write is confirmed twice: the controller pushes the plugin back with its new value
        // through the callback, and the camera's own state changes.
        assertTrue(controller.writePluginInfo(light));
        assertTrue(((NVCameraPluginParamLight) live.plugin(NVCameraPluginType.LIGHT).param).lightOn);
        assertTrue(camera.isLightOn());
        NVCameraPluginParamPTZ move = new NVCameraPluginParamPTZ();
        move.left = true;
        move.leftDegree = 15;
        // The return value of this write is not checked; the pushed-back PTZ plugin and the
        // camera's pan of 15 show that it was applied.
        controller.writePluginInfo(new NVCameraPluginInfo(0, NVCameraPluginType.PTZ, move));
        assertEquals(15, ((NVCameraPluginParamPTZ) live.plugin(NVCameraPluginType.PTZ).param).leftDegree);
        assertEquals(15, camera.pan());
        controller.closeConnection();
        // Closing must lead to onConnectionLost, which counts down the lost latch.
        assertTrue(live.lost.await(5, TimeUnit.SECONDS));

        // Each session gets a fresh Recorder, so callbacks left over from the previous session
        // cannot satisfy this session's waits.
        Recorder replay = new Recorder();
        controller = NVCameraControlFactory.getCameraController(replay, node(camera.cameraPort(), KEY));
        assertTrue(controller.connectMedia(2, null, 1000000000000L, null));
        // Replaying from 1000000000000 yields a first video frame with exactly that timestamp.
        assertEquals(1000000000000L, replay.frame().timestamp);
        // The camera was started with recordSeconds set to 1, and the test expects an SDCARD
        // plugin whose state is STATE_PLAYTOEND.
        assertEquals(NVCameraPluginParamSDCard.STATE_PLAYTOEND, ((NVCameraPluginParamSDCard) replay.plugin(NVCameraPluginType.SDCARD).param).state);
        controller.closeConnection();

        // As ConfigWifiWifiListActivity: config session, the camera's list (the first plugin), a network set.
        Recorder config = new Recorder();
        controller = NVCameraControlFactory.getCameraController(config, node(camera.cameraPort(), KEY));
        controller.connectConfig();
        assertTrue(controller.readPlugins(null, Arrays.asList(NVCameraPluginType.WIFILIST)));
        // poll takes the head of the queue without filtering, so this cast only holds if nothing
        // was queued ahead of the requested list.
        List<NVCameraPluginParamWiFi> networks = ((NVCameraPluginParamWiFiList) config.plugins.poll(5, TimeUnit.SECONDS).param).wifiList;
        assertEquals(3, networks.size());
        // The second of the three scanned networks is picked and given a password before it is
        // written back as a WIFI plugin.
        NVCameraPluginParamWiFi wifi = networks.get(1);
        wifi.password = "their-password";
        assertTrue(controller.writePluginInfo(new NVCameraPluginInfo(0, NVCameraPluginType.WIFI, wifi)));
        // Reading WIFI back and checking the camera's SSID shows the change reached both the
        // reported setting and the camera itself.
        controller.readPlugins(null, Arrays.asList(NVCameraPluginType.WIFI));
        assertEquals(wifi.ssid, ((NVCameraPluginParamWiFi) config.plugin(NVCameraPluginType.WIFI).param).ssid);
        assertEquals(wifi.ssid, camera.ssid());
        controller.closeConnection();
        assertTrue(config.lost.await(5, TimeUnit.SECONDS));
        // A count still at 1 means onErrorHappend was never called during the whole configuration
        // session, its close included.
        assertEquals(1, config.errors.getCount());
    }

    @Test
    public void transferPathWhenTheLanAddressDoesNotAnswer() throws Exception {
        // Unlike the refused-connect test below, the key manager here returns a credential, and
        // with it the controller can reach the camera when the LAN port refuses.
        NVCameraControlFactory.init(keys(new NVUserCredential(7L, "bob", "hash", "bob@example.com")));
        // Binding port 0 and closing the socket yields a loopback port with nothing listening, so
        // the LAN connect is refused.
        ServerSocket unused = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        unused.close();
        Recorder recorder = new Recorder();
        NVCameraControllerInterf controller = NVCameraControlFactory.getCameraController(recorder, node(unused.getLocalPort(), KEY));
        assertTrue(controller.connectMedia(1, null, null, null));
        // TCP_TRAN shows the session went through serverAddr, the camera's appPort, rather than
        // the LAN address.
        assertEquals(NVCameraConnectionType.TCP_TRAN, controller.getCurrnetConnectionType());
        assertNotNull(recorder.frame());
        // Frames, the plugin list and a FLIP write all work over this path just as they do over
        // LAN.
        assertNotNull(recorder.plugin(NVCameraPluginType.WIFILIST));
        controller.writePluginInfo(new NVCameraPluginInfo(0, NVCameraPluginType.FLIP, new NVCameraPluginParamFlip(true)));
        assertTrue(((NVCameraPluginParamFlip) recorder.plugin(NVCameraPluginType.FLIP).param).flipOn);
        assertTrue(camera.isFlipOn());
        controller.closeConnection();
        assertTrue(recorder.lost.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void aRefusedLanConnectWithNoTransferLeavesNoConnectorThread() throws Exception {
        NVCameraControlFactory.init(keys(null));
        ServerSocket unused = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        unused.close();
        // Snapshot of the live threads before the connect, compared against below.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // With no credential and a refused LAN port, connectMedia returns false.
        assertFalse(NVCameraControlFactory.getCameraController(new Recorder(), node(unused.getLocalPort(), KEY)).connectMedia(1, null, null, null));
        long deadline = System.currentTimeMillis() + 5000;
        // containsAll becomes true once every current thread was already alive before the connect;
        // any extra thread still running after five seconds fails the test.
        while (!before.containsAll(Thread.getAllStackTraces().keySet())) {
            assertTrue("a thread is left", System.currentTimeMillis() < deadline);
            Thread.sleep(50);
        }
    }

    @Test
    public void aWrongDeviceKeyIsRefused() throws Exception {
        NVCameraControlFactory.init(keys(null));
        Recorder recorder = new Recorder();
        // The node presents a key other than the one the camera was started with.
        NVCameraControllerInterf controller = NVCameraControlFactory.getCameraController(recorder, node(camera.cameraPort(), "not-the-key"));
        controller.connectMedia(1, null, null, null);
        // A refused key leads to both an error and a lost connection.
        assertTrue(recorder.errors.await(5, TimeUnit.SECONDS));
        assertTrue(recorder.lost.await(5, TimeUnit.SECONDS));
        // This poll has no timeout and checks the queue only once, which is enough because the
        // lost latch has already fired.
        assertNull(recorder.channels.poll());
        // The camera's light stays off, the same state as a freshly started camera.
        assertFalse(camera.isLightOn());
        controller.closeConnection();
    }

    /**
     * Builds an online node whose LAN address is loopback at lanPort and whose server address is
     * the camera's appPort, so each test chooses the LAN port to try and the key to present.
     */
    private NVDeviceNode node(int lanPort, String key) {
        NVDeviceNode node = new NVDeviceNode();
        node.serialNumber = "NV0001TEST";
        node.address = "127.0.0.1:" + lanPort;
        node.serverAddr = "127.0.0.1:" + camera.appPort();
        node.key = key;
        node.online = true;
        return node;
    }

    /**
     * Key manager for NVCameraControlFactory.init that returns the given credential, which may be
     * null, treats any non-null credential as valid, gives the locale en, keeps no token, and
     * ignores stores and wipes.
     */
    private static NVKeyManager keys(final NVUserCredential credential) {
        return new NVKeyManager() {
            public NVUserCredential loadUserCredential() { return credential; }
            public boolean isCredentialValid(NVUserCredential c) { return c != null; }
            public String getClientLocale() { return "en"; }
            public void storeUserCredential(NVUserCredential c) {}
            public void storeUserToken(NVUserToken token) {}
            public NVUserToken loadUserToken() { return null; }
            public void wipeAll() {}
        };
    }

    /**
     * Turns controller callbacks from other threads into blocking queues and one-shot latches;
     * errors and lost drop to zero on their first call and then stay there.
     */
    private static class Recorder implements NVCameraControlCallbackInterf {
        final BlockingQueue<NVCameraPluginInfo> plugins = new LinkedBlockingQueue<NVCameraPluginInfo>();
        final BlockingQueue<NVCameraMediaFrame> frames = new LinkedBlockingQueue<NVCameraMediaFrame>();
        final BlockingQueue<List<NVCameraChannelInfo>> channels = new LinkedBlockingQueue<List<NVCameraChannelInfo>>();
        final CountDownLatch errors = new CountDownLatch(1);
        final CountDownLatch lost = new CountDownLatch(1);

        public void onPluginInfoAvaliable(NVCameraPluginInfo pluginInfo) { plugins.add(pluginInfo); }
        public void onMediaAvaliable(NVCameraMediaFrame mediaFrame) { frames.add(mediaFrame); }
        public void onErrorHappend() { errors.countDown(); }
        public void onChannelSelected(List<NVCameraChannelInfo> channelInfos) { channels.add(channelInfos); }
        public void onConnectionEstablished(NVCameraConnectionType connectionType) {}
        public void onConnectionLost() { lost.countDown(); }
        public void onCounterAvaliable(String counter) {}

        /**
         * Polls for up to five seconds at a time for the next VIDEO frame and discards frames of
         * other media types; it returns null as soon as one poll times out.
         */
        NVCameraMediaFrame frame() throws InterruptedException {
            NVCameraMediaFrame frame;
            do {
                frame = frames.poll(5, TimeUnit.SECONDS);
            } while (frame != null && frame.mediaType != NVMediaChannelMediaType.VIDEO);
            return frame;
        }

        /** The next plugin of that type, skipping others. */
        NVCameraPluginInfo plugin(NVCameraPluginType type) throws InterruptedException {
            NVCameraPluginInfo info;
            do {
                // Every poll waits up to five seconds, so the total wait grows with the number of
                // plugins skipped; the result is null after a timeout.
                info = plugins.poll(5, TimeUnit.SECONDS);
            } while (info != null && info.type != type);
            return info;
        }
    }
}
