package com.melsatra.clientj.camera.control;

import java.util.List;

import com.melsatra.clientj.camera.media.NVCameraChannelInfo;
import com.melsatra.clientj.camera.media.NVCameraMediaFrame;
import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo;

/**
 * What a camera connection reports. Calls come from the network thread, not the UI thread.
 */
public interface NVCameraControlCallbackInterf {

    void onPluginInfoAvaliable(NVCameraPluginInfo pluginInfo);

    void onMediaAvaliable(NVCameraMediaFrame mediaFrame);

    void onErrorHappend();

    void onChannelSelected(List<NVCameraChannelInfo> channelInfos);

    void onConnectionEstablished(NVCameraConnectionType connectionType);

    void onConnectionLost();

    void onCounterAvaliable(String counter);
}
