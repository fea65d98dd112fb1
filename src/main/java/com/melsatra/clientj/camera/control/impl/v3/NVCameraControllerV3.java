/*
 * Opens one TCP link to a camera device and uses it to send command and media packets.
 * connectMedia calls connectTo, which first tries a direct LAN socket to the device address. If
 * that fails, it asks a relay server for a transfer allocation and connects to the public address
 * the relay returns. The NVCameraControlIOHandler built for whichever path succeeds holds the
 * connection type, the channel list and the relay-ready flag that this class reads. Every later
 * call writes encoded packets to the shared ioSession, so connectMedia or connectConfig must
 * succeed first, and closeConnection tears the link down.
 */
package com.melsatra.clientj.camera.control.impl.v3;

import com.netview.net.NetviewAddrPair;
import com.netview.net.packet.app.CT2A_ALLOC_TRANSFER_ACKPKT;
import com.netview.net.packet.tran.CT2T_LOGIN_REQPKT;
import com.netview.net.ticket.TranTicketA2C;
import com.melsatra.clientj.camera.control.NVCameraAudioDirection;
import com.melsatra.clientj.camera.control.NVCameraConnectionType;
import com.melsatra.clientj.camera.control.NVCameraControlCallbackInterf;
import com.melsatra.clientj.camera.control.NVCameraControllerInterf;
import com.melsatra.clientj.camera.control.NVStreamCounterInterf.NVStreamCounterResultFormat;
import com.melsatra.clientj.camera.control.impl.NVStreamCountTask;
import com.melsatra.clientj.camera.control.impl.v1.net.RequestMaker;
import com.melsatra.clientj.camera.media.NVCameraChannelInfo;
import com.melsatra.clientj.camera.media.NVCameraChannelInfo.NVMediaChannelMediaType;
import com.melsatra.clientj.camera.media.NVCameraChannelInfo.NVMediaChannelTaskType;
import com.melsatra.clientj.camera.media.NVCameraMediaFrame;
import com.melsatra.clientj.camera.net.pakcet.CT2CA_CMD_PKT;
import com.melsatra.clientj.camera.net.pakcet.CT2CA_DATA_PKT;
import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo;
import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo.NVCameraPluginType;
import com.melsatra.clientj.webapi.NVKeyManager;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.common.webapi.pojo.user.NVUserCredential;
import com.melsatra.nvs.minaprots.NVPMINACodecFactory;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.json.JSONArray;

/**
 * Holds at most one connector, handler and session at a time; each connect attempt replaces them,
 * and closeConnection clears the session and connector.
 */
public class NVCameraControllerV3 implements NVCameraControllerInterf {
    
    private static final int CONNECT_TIMEOUT_APP_IN_SECOND         = 30;
    /**
     * Timeouts in seconds: a LAN connect waits 5, a relay connect waits 30, and the wait for the
     * relay to report the session ready is 45.
     */
    private static final int CONNECT_TIMEOUT_CAMERA_TCPLAN_IN_SECOND = 5;
    private static final int CONNECT_TIMEOUT_TRAN_IN_SECOND        = 30;
    private static final int WAIT_CAMERA_TIMEOUT_TRAN_IN_SECOND    = 45;
    
    /**
     * Fallback credential whose username goes into the LAN login unit only when the key manager
     * returned no credential.
     */
    private static final NVUserCredential dummyUserCredential      =  new NVUserCredential();
    static {
        dummyUserCredential.username = "localuser";
        dummyUserCredential.passhash = "nope";
        dummyUserCredential.userID   = 0L;
        dummyUserCredential.email    = "xx@xx.xx";
    }
    
    /**
     * Task code that connectMedia stores before calling connectTo, so the relay allocation request
     * carries the same code: 1 live, 2 replay, 3 config, 4 download.
     */
    private int                              taskType              = 0;
    /**
     * Set by connectMedia for codes 1, 2 and 4 and reused by changeChannel; it stays UNKNOWN after
     * a config-only connect (code 3).
     */
    private NVCameraChannelInfo.NVMediaChannelTaskType channelTaskType = NVCameraChannelInfo.NVMediaChannelTaskType.UNKNOWN;
    /**
     * Start and end times are kept in seconds, the unit sent to the camera.
     */
    private Long                             startTime             = 0L;
    private Long                             endTime               = 0L;
    private NVKeyManager                     keyManager;
    private NVStreamCountTask                countTask;
    
    private IoConnector                      ioConnector;
    private IoSession                        ioSession;
    private NVCameraControlCallbackInterf    controlCallback;
    private NVCameraControlIOHandler         ioHandler;
    private NVUserCredential                 userCredential;
    private NVDeviceNode                     deviceNode;
    private TranTicketA2C                    ticket;

    public  NVCameraControllerV3(NVKeyManager keyManager, NVCameraControlCallbackInterf callbackInterf, NVDeviceNode deviceNode) {
        this.keyManager = keyManager;
        this.controlCallback = callbackInterf;
        this.deviceNode = deviceNode;
        // The credential is loaded once here and may be null; in that case the relay path is
        // skipped and the LAN login uses the fallback username.
        this.userCredential = this.keyManager.loadUserCredential();
    }
    
    /**
     * Returns true with ioConnector, ioHandler and ioSession set for the path that connected. The
     * LAN path is tried first with a short timeout, and the relay path is tried only if the LAN
     * attempt produced no session.
     */
    private boolean connectTo() {
        {//first try tcp-lan
            NetviewAddrPair addrPair = NetviewAddrPair.getInstance(deviceNode.address);
            if(null != addrPair) {
                System.out.println("Try TCP-LAN:"+addrPair.toString());
                try {
                    // A connector with one I/O processor thread, enough for the single session it
                    // will carry.
                    ioConnector = new NioSocketConnector(1);
                    ioHandler = new NVCameraControlIOHandler(controlCallback, NVCameraConnectionType.TCP_LAN);
                    ioConnector.setHandler(ioHandler);
                    // Both paths install the same codec filter, so every later write is encoded
                    // the same way whichever path connected.
                    ioConnector.getFilterChain().addLast("NVPC", new ProtocolCodecFilter(new NVPMINACodecFactory("TDC TCP", 0, 0)));
                    ConnectFuture connectFuture = ioConnector.connect(new InetSocketAddress(addrPair.addr, addrPair.port));
                    // awaitUninterruptibly returns false when the 5-second wait runs out; the code
                    // then falls through to the cleanup below.
                    if(connectFuture.awaitUninterruptibly(CONNECT_TIMEOUT_CAMERA_TCPLAN_IN_SECOND, TimeUnit.SECONDS)) {
                        ioSession = connectFuture.getSession();
                        if(null != ioSession) {
                            return true;
                        }
                    }
                    
                    // Clearing the fields makes getCurrnetConnectionType report UNKNOWN, so a
                    // failed LAN attempt leaves no handler behind when the relay attempt starts.
                    ioConnector.dispose(false);
                    ioConnector = null;
                    ioHandler = null;
                    ioSession = null;
                } catch (Exception e) {
                    // A refused connect throws from getSession; it is dropped as a timeout is.
                    e.printStackTrace();
                    // The connector can still be null here if its constructor was what threw.
                    if(null != ioConnector) {
                        ioConnector.dispose(false);
                    }
                    ioConnector = null;
                    ioHandler = null;
                }
            }
        }
        
        {//try tcp-tran instead
            NetviewAddrPair addrPair = NetviewAddrPair.getInstance(deviceNode.serverAddr);
            // The relay path needs both a server address and a credential, because the username
            // identifies the client in the allocation request and in the later relay login.
            if(null != addrPair && null != userCredential) {
                System.out.println("Try TCP-TRAN, server:"+addrPair.toString());
                RequestMaker requestMaker = new RequestMaker(addrPair);
                CT2A_ALLOC_TRANSFER_ACKPKT ack = requestMaker.doTCPTran2(userCredential.username, deviceNode.serialNumber, taskType, deviceNode.key);
                // With no allocation ack there is no relay address to connect to, so the whole
                // attempt fails.
                if(null == ack) {
                    return false;
                }
                
                //parse ticket
                ticket = new TranTicketA2C(TranTicketA2C.decode(ack.ticket, deviceNode.key.getBytes()));
                System.out.println("TranSessionAllocACK:"+ack.publicAddr+":"+ack.publicPort+", ticket:"+ticket.rawdata);
                NetviewAddrPair tranAddrPair = new NetviewAddrPair(ack.publicAddr, ack.publicPort);
                try {
                    ioConnector = new NioSocketConnector(1);
                    ioHandler = new NVCameraControlIOHandler(controlCallback, NVCameraConnectionType.TCP_TRAN);
                    ioConnector.setHandler(ioHandler);
                    ioConnector.getFilterChain().addLast("NVPC", new ProtocolCodecFilter(new NVPMINACodecFactory("TDC TCP", 0, 0)));
                    ConnectFuture connectFuture = ioConnector.connect(new InetSocketAddress(tranAddrPair.addr, tranAddrPair.port));
                    if(connectFuture.awaitUninterruptibly(CONNECT_TIMEOUT_TRAN_IN_SECOND, TimeUnit.SECONDS)) {
                        ioSession = connectFuture.getSession();
                        if(null != ioSession) {
                            return true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
    
    /**
     * Presents the username and relay ticket to the relay server over the open session; it needs
     * ticket, userCredential and ioSession set, which holds only after the relay path of connectTo
     * succeeded.
     */
    private void sendTranServerLogin() {
        CT2T_LOGIN_REQPKT req = new CT2T_LOGIN_REQPKT();
        req.clientID = userCredential.username;
        req.ticket   = ticket.rawdata;
        ioSession.write(req.encode());
    }
    
    /**
     * Polls every 500 ms for up to timeoutInSecond*2 rounds, so 45 seconds gives 90 polls. It
     * returns true as soon as the handler sets tranSessionReady and stops early if ioSession
     * becomes null. An interrupt is printed and polling continues.
     */
    private boolean waitForTranSessionReady(int timeoutInSecond) {
        try {
            for(int i = 0; i < timeoutInSecond*2 && ioSession != null; ++i) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(null != ioHandler && ioHandler.tranSessionReady) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds at most one command packet from the task code and the connection type. On LAN the
     * packet starts with a login unit. On the relay that login is replaced by the relay login and
     * ready wait, after which only the remaining units are sent.
     */
    @Override
    public boolean connectMedia(int taskType, Map<NVMediaChannelMediaType, Integer> typeAndLevel, Long startTime, Long stopTime) {
        this.taskType = taskType;
        if(!connectTo()) {
            return false;
        }
        
        //we only pass second to camera
        if(null != startTime) {
            // Milliseconds become seconds by integer division, e.g. 90500 gives 90; a null time
            // keeps the previously stored value.
            this.startTime = startTime/1000;
        }
        if(null != stopTime) {
            this.endTime   = stopTime/1000;
        }
        CT2CA_CMD_PKT pkt = null;
        // Live over LAN sends login, channel selection and a plugin list request; over the relay
        // only the plugin list is sent.
        if(taskType == 1) {
            this.channelTaskType = NVMediaChannelTaskType.LIVE;
            if(this.getCurrnetConnectionType() == NVCameraConnectionType.TCP_LAN) {
                pkt = new CT2CA_CMD_PKT();
                pkt.jsonArray = new JSONArray()
                        .put(NVCameraConnectHelper.makeLoginUnit(deviceNode, null == userCredential ? dummyUserCredential.username : userCredential.username).writeToJSON())
                        .put(NVCameraConnectHelper.makeSelectChannelv2Unit(NVMediaChannelTaskType.LIVE, typeAndLevel, this.startTime, this.endTime).writeToJSON())
                        .put(NVCameraConnectHelper.makeListPluginsUnit(null, null).writeToJSON());
            } else if(this.getCurrnetConnectionType() == NVCameraConnectionType.TCP_TRAN) {
                pkt = new CT2CA_CMD_PKT();
                pkt.jsonArray = new JSONArray()
                        .put(NVCameraConnectHelper.makeListPluginsUnit(null, null).writeToJSON());
            }
            
        } else if(taskType == 2) {
            this.channelTaskType = NVMediaChannelTaskType.REPLAY;
            if(this.getCurrnetConnectionType() == NVCameraConnectionType.TCP_LAN) {
                pkt = new CT2CA_CMD_PKT();
                pkt.jsonArray = new JSONArray()
                        .put(NVCameraConnectHelper.makeLoginUnit(deviceNode, null == userCredential ? dummyUserCredential.username : userCredential.username).writeToJSON())
                        .put(NVCameraConnectHelper.makeSelectChannelv2Unit(NVMediaChannelTaskType.REPLAY, typeAndLevel, this.startTime, this.endTime).writeToJSON());
            } else if(this.getCurrnetConnectionType() == NVCameraConnectionType.TCP_TRAN) {
                pkt = new CT2CA_CMD_PKT();
                pkt.jsonArray = new JSONArray()
                        .put(NVCameraConnectHelper.makeSelectChannelv2Unit(NVMediaChannelTaskType.REPLAY, typeAndLevel, this.startTime, this.endTime).writeToJSON());
            }
            
        } else if(taskType == 4) {
            this.channelTaskType = NVMediaChannelTaskType.DOWNLOAD;
            if(this.getCurrnetConnectionType() == NVCameraConnectionType.TCP_LAN) {
                pkt = new CT2CA_CMD_PKT();
                pkt.jsonArray = new JSONArray()
                        .put(NVCameraConnectHelper.makeLoginUnit(deviceNode, null == userCredential ? dummyUserCredential.username : userCredential.username).writeToJSON())
                        .put(NVCameraConnectHelper.makeSelectChannelv2Unit(NVMediaChannelTaskType.DOWNLOAD, typeAndLevel, this.startTime, this.endTime).writeToJSON());
            } else if(this.getCurrnetConnectionType() == NVCameraConnectionType.TCP_TRAN) {
                pkt = new CT2CA_CMD_PKT();
                pkt.jsonArray = new JSONArray()
                        .put(NVCameraConnectHelper.makeSelectChannelv2Unit(NVMediaChannelTaskType.DOWNLOAD, typeAndLevel, this.startTime, this.endTime).writeToJSON());
            }
            
        } else if(taskType == 3) {
            // Config (code 3) over LAN sends only the login unit; over the relay no packet is
            // built, so only the relay login and ready wait happen.
            if(this.getCurrnetConnectionType() == NVCameraConnectionType.TCP_LAN) {
                pkt = new CT2CA_CMD_PKT();
                pkt.jsonArray = new JSONArray()
                        .put(NVCameraConnectHelper.makeLoginUnit(deviceNode, null == userCredential ? dummyUserCredential.username : userCredential.username).writeToJSON());
            } else if(this.getCurrnetConnectionType() == NVCameraConnectionType.TCP_TRAN) {
            
            }
        }
        try {
            // On LAN the call returns true even when no packet was built, e.g. for an unrecognised
            // task code.
            if(this.getCurrnetConnectionType() == NVCameraConnectionType.TCP_LAN) {
                if(pkt != null) {
                    ioSession.write(pkt.encode());
                }
                return true;
                
            } else if(this.getCurrnetConnectionType() == NVCameraConnectionType.TCP_TRAN) {
                sendTranServerLogin();
                // On the relay, success depends on the ready wait: if the handler does not report
                // ready within 45 seconds, nothing is written and the call returns false.
                if(waitForTranSessionReady(WAIT_CAMERA_TIMEOUT_TRAN_IN_SECOND)) {
                    if(pkt != null) {
                        ioSession.write(pkt.encode());
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean connectConfig() {
        // Config connect is task code 3 with no channel map; the times 0 become 0 seconds.
        return connectMedia(3, null, 0L, 0L);
    }

    @Override
    public void closeConnection() {
        // The counter is stopped before the session closes, and the session is closed immediately
        // with close(true) before the connector is disposed. ioHandler is left in place, so the
        // connection type still reports the last path used.
        if(null != countTask) {
            countTask.stop();
            countTask = null;
        }
        if(null != ioSession) {
            ioSession.close(true);
            ioSession = null;
        }
        if(null != ioConnector) {
            ioConnector.dispose();
            ioConnector = null;
        }
    }

    @Override
    public NVCameraConnectionType getCurrnetConnectionType() {
        // UNKNOWN before any successful handler creation and after a failed LAN attempt that did
        // not reach the relay.
        return null == ioHandler ? NVCameraConnectionType.UNKNOWN : ioHandler.connectionType;
    }

    @Override
    public List<NVCameraChannelInfo> getCurrentChannelInfos() {
        // Returns the handler's own list, not a copy made here, and null when no handler exists.
        return null == ioHandler ? null : ioHandler.currentChannels;
    }

    @Override
    public boolean changeChannel(Map<NVMediaChannelMediaType, Integer> typeAndLevel, Long startTime, Long stopTime) {
        // Unlike connectMedia, a null time is reset to 0 here instead of keeping the old value;
        // milliseconds are again divided down to seconds.
        if(null != startTime) {
            this.startTime = startTime/1000;
        } else {
            this.startTime = 0L;
        }
        if(null != stopTime) {
            this.endTime   = stopTime/1000;
        } else {
            this.endTime  = 0L;
        }
        CT2CA_CMD_PKT pkt = new CT2CA_CMD_PKT();
        pkt.jsonArray = new JSONArray()
                .put(NVCameraConnectHelper.makeSelectChannelv2Unit(this.channelTaskType, typeAndLevel, this.startTime, this.endTime).writeToJSON());
        
        // Returns false without sending when no session is open; true only means the write was
        // handed to the session.
        if(null != ioSession) {
            ioSession.write(pkt.encode());
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean readChannels() {
        if(null == ioSession) {
            return false;
        }
        
        // The channel list reply arrives through the handler; true only means the request was
        // written.
        CT2CA_CMD_PKT cmdpkt = new CT2CA_CMD_PKT();
        cmdpkt.jsonArray =  new JSONArray().put(NVCameraConnectHelper.makeListChannelsUnit().writeToJSON());
        ioSession.write(cmdpkt.encode());
        return true;
    }

    @Override
    public boolean readPlugins(List<Integer> ids, List<NVCameraPluginType> types) {
        if(null == ioSession) {
            return false;
        }
        CT2CA_CMD_PKT cmdpkt = new CT2CA_CMD_PKT();
        // ids and types are passed through unchanged to the list-plugins unit; connectMedia passes
        // null for both.
        cmdpkt.jsonArray =  new JSONArray().put(NVCameraConnectHelper.makeListPluginsUnit(ids, types).writeToJSON());
        
        ioSession.write(cmdpkt.encode());
        
        return true;
    }

    @Override
    public boolean writeMediaFrame(NVCameraMediaFrame mediaFrame) {
        if(null == ioSession) {
            return false;
        }
        // Frames go out in a data packet rather than a JSON command packet.
        CT2CA_DATA_PKT datapkt = new CT2CA_DATA_PKT();
        datapkt.mediaFrame = mediaFrame;
        ioSession.write(datapkt.encode());
        return true;
    }

    @Override
    public boolean writePluginInfo(NVCameraPluginInfo pluginInfo) {
        if(null == ioSession) {
            return false;
        }
        // The set-plugins unit takes a list, so the single plugin is wrapped in a one-element
        // list.
        List<NVCameraPluginInfo> list = new ArrayList<NVCameraPluginInfo>();
        list.add(pluginInfo);
        CT2CA_CMD_PKT cmdpkt = new CT2CA_CMD_PKT();
        cmdpkt.jsonArray = new JSONArray().put(NVCameraConnectHelper.makeSetPluginsUnit(list).writeToJSON());
        ioSession.write(cmdpkt.encode());
        
        return true;
    }

    @Override
    public void setCounter(int periodInSecond, NVStreamCounterResultFormat format, boolean totalOn, boolean videoOn, boolean audioOn) {
        // Any running counter task is stopped before it is replaced, so at most one task runs at a
        // time.
        if(this.countTask != null) {
            this.countTask.stop();
        }
        this.countTask = new NVStreamCountTask(controlCallback);
        this.countTask.start(periodInSecond, format, totalOn, videoOn, audioOn);
        // The task's three counters reach the handler only if a handler already exists; a handler
        // created by a later connect does not receive them, so call this after connecting.
        if(null != ioHandler) {
            this.ioHandler.setCounters(this.countTask.videoCounter, this.countTask.audioCounter, this.countTask.totalCounter);
        }
    }

    @Override
    public void setAudioDirection(NVCameraAudioDirection direction) {
        // Writes to ioSession directly, so an open session from a successful connect is required
        // before calling.
        CT2CA_CMD_PKT cmdpkt = new CT2CA_CMD_PKT();
        cmdpkt.jsonArray = new JSONArray().put(NVCameraConnectHelper.makeUpdateAudioDirection(direction).writeToJSON());
        ioSession.write(cmdpkt.encode());
    }
}
