package com.melsatra.clientj.camera.control.impl.v3;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

import com.melsatra.clientj.camera.control.NVCameraConnectionType;
import com.melsatra.clientj.camera.control.NVCameraControlCallbackInterf;
import com.melsatra.clientj.camera.media.NVCameraChannelInfo;

/**
 * Receives a camera session's packets on the MINA thread and turns them into callback calls.
 */
public class NVCameraControlIOHandler extends IoHandlerAdapter {

    public NVCameraConnectionType connectionType;
    /** Channels from the camera's last channel answer. */
    public List<NVCameraChannelInfo> currentChannels;
    /** Set on the MINA thread once the transfer server accepted the login; polled by the controller. */
    public volatile boolean tranSessionReady = false;

    private final NVCameraControlCallbackInterf callback;
    private AtomicLong videoCounter;
    private AtomicLong audioCounter;
    private AtomicLong totalCounter;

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
    public void messageReceived(IoSession session, Object message) throws Exception {
        throw new UnsupportedOperationException("waiting for the camera IO handler (packet decoding)");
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
