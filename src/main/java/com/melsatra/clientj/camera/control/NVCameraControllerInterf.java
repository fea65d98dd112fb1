package com.melsatra.clientj.camera.control;

import java.util.List;
import java.util.Map;

import com.melsatra.clientj.camera.control.NVStreamCounterInterf.NVStreamCounterResultFormat;
import com.melsatra.clientj.camera.media.NVCameraChannelInfo;
import com.melsatra.clientj.camera.media.NVCameraChannelInfo.NVMediaChannelMediaType;
import com.melsatra.clientj.camera.media.NVCameraMediaFrame;
import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo;
import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo.NVCameraPluginType;

/**
 * One connection to one camera. Answers from the camera arrive through the
 * NVCameraControlCallbackInterf given when the controller is made.
 */
public interface NVCameraControllerInterf {

    /**
     * Connects and asks for media. taskType 1 = live, 2 = replay, 4 = download (3 is config).
     * Times are in milliseconds; null keeps the previous value.
     */
    boolean connectMedia(int taskType, Map<NVMediaChannelMediaType, Integer> typeAndLevel, Long startTime, Long stopTime);

    /** Connects for configuration only (no media). */
    boolean connectConfig();

    void closeConnection();

    NVCameraConnectionType getCurrnetConnectionType();

    List<NVCameraChannelInfo> getCurrentChannelInfos();

    /** Selects other levels or times on the open connection; null times mean 0. */
    boolean changeChannel(Map<NVMediaChannelMediaType, Integer> typeAndLevel, Long startTime, Long stopTime);

    boolean readChannels();

    /** Null ids / types mean all plugins. */
    boolean readPlugins(List<Integer> ids, List<NVCameraPluginType> types);

    /** Sends one frame up to the camera (talk-back audio). */
    boolean writeMediaFrame(NVCameraMediaFrame mediaFrame);

    boolean writePluginInfo(NVCameraPluginInfo pluginInfo);

    /** Reports the stream rates through onCounterAvaliable every periodInSecond. */
    void setCounter(int periodInSecond, NVStreamCounterResultFormat format, boolean totalOn, boolean videoOn, boolean audioOn);

    void setAudioDirection(NVCameraAudioDirection direction);
}
