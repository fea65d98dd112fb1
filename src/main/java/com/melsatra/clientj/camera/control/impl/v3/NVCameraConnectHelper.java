package com.melsatra.clientj.camera.control.impl.v3;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.melsatra.clientj.camera.control.NVCameraAudioDirection;
import com.melsatra.clientj.camera.media.NVCameraChannelInfo.NVMediaChannelMediaType;
import com.melsatra.clientj.camera.media.NVCameraChannelInfo.NVMediaChannelTaskType;
import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo;
import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo.NVCameraPluginType;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;

/**
 * Builds the command units that go, as a JSON array, into one CT2CA_CMD_PKT.
 */
public class NVCameraConnectHelper {

    /** One command to the camera. */
    public interface NVCameraCmdUnit {
        JSONObject writeToJSON();
    }

    public static NVCameraCmdUnit makeLoginUnit(NVDeviceNode deviceNode, String username) {
        throw new UnsupportedOperationException("waiting for the camera command units (camera stack)");
    }

    /** Times in seconds. */
    public static NVCameraCmdUnit makeSelectChannelv2Unit(NVMediaChannelTaskType taskType,
            Map<NVMediaChannelMediaType, Integer> typeAndLevel, Long startTime, Long endTime) {
        throw new UnsupportedOperationException("waiting for the camera command units (camera stack)");
    }

    /** Null ids / types mean all plugins. */
    public static NVCameraCmdUnit makeListPluginsUnit(List<Integer> ids, List<NVCameraPluginType> types) {
        throw new UnsupportedOperationException("waiting for the camera command units (camera stack)");
    }

    public static NVCameraCmdUnit makeListChannelsUnit() {
        throw new UnsupportedOperationException("waiting for the camera command units (camera stack)");
    }

    public static NVCameraCmdUnit makeSetPluginsUnit(List<NVCameraPluginInfo> pluginInfos) {
        throw new UnsupportedOperationException("waiting for the camera command units (camera stack)");
    }

    public static NVCameraCmdUnit makeUpdateAudioDirection(NVCameraAudioDirection direction) {
        throw new UnsupportedOperationException("waiting for the camera command units (camera stack)");
    }
}
