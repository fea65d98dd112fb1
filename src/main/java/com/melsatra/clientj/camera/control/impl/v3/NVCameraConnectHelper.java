/*
 * Static factories turn controller requests into JSON command units. Each factory passes its
 * fields to unit as alternating key and value arguments, and unit puts the "cmd" pair first.
 * object drops any pair whose value is null, so an optional argument passed as null is simply
 * absent on the wire. The unit keeps the finished JSONObject and returns that same instance from
 * every writeToJSON call, so changes made to it by a caller carry over to later calls.
 */
package com.melsatra.clientj.camera.control.impl.v3;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.melsatra.clientj.camera.control.NVCameraAudioDirection;
import com.melsatra.clientj.camera.media.NVCameraChannelInfo.NVMediaChannelMediaType;
import com.melsatra.clientj.camera.media.NVCameraChannelInfo.NVMediaChannelTaskType;
import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo;
import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo.NVCameraPluginType;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;

/**
 * Builds the command units that go, as a JSON array, into one CT2CA_CMD_PKT. Each unit is a JSON
 * object whose "cmd" names it; the camera answers with units of its own (see
 * NVCameraControlIOHandler).
 */
public class NVCameraConnectHelper {

    /**
     * Values of each unit's "cmd" field.
     */
    public static final String CMD_LOGIN                  = "login";
    public static final String CMD_SELECT_CHANNEL_V2      = "selectChannelV2";
    public static final String CMD_LIST_PLUGINS           = "listPlugins";
    public static final String CMD_LIST_CHANNELS          = "listChannels";
    public static final String CMD_SET_PLUGINS            = "setPlugins";
    public static final String CMD_UPDATE_AUDIO_DIRECTION = "updateAudioDirection";

    /** One command to the camera. */
    public interface NVCameraCmdUnit {
        JSONObject writeToJSON();
    }

    /** The camera checks serialNumber and key against its own. */
    public static NVCameraCmdUnit makeLoginUnit(NVDeviceNode deviceNode, String username) {
        // A null username is left out of the unit.
        return unit(CMD_LOGIN, "serialNumber", deviceNode.serialNumber, "username", username, "key", deviceNode.key);
    }

    /**
     * Times in seconds. Without typeAndLevel the camera picks its channels (video and audio at
     * level 0).
     */
    public static NVCameraCmdUnit makeSelectChannelv2Unit(NVMediaChannelTaskType taskType,
            Map<NVMediaChannelMediaType, Integer> typeAndLevel, Long startTime, Long endTime) {
        JSONArray channels = null;
        if (typeAndLevel != null) {
            channels = new JSONArray();
            for (Map.Entry<NVMediaChannelMediaType, Integer> entry : typeAndLevel.entrySet()) {
                // A map {VIDEO=1} becomes [{"mediaType":"VIDEO","level":1}]. An empty map gives an
                // empty array, which is sent, unlike a null map.
                channels.put(object("mediaType", entry.getKey().name(), "level", entry.getValue()));
            }
        }
        // Null times and a null channel array are omitted; task is the enum name, such as "LIVE".
        return unit(CMD_SELECT_CHANNEL_V2, "task", taskType.name(), "channels", channels,
                "startTime", startTime, "endTime", endTime);
    }

    /** Null ids / types mean all plugins. */
    public static NVCameraCmdUnit makeListPluginsUnit(List<Integer> ids, List<NVCameraPluginType> types) {
        JSONArray typeNames = null;
        if (types != null) {
            typeNames = new JSONArray();
            for (NVCameraPluginType type : types) {
                typeNames.put(type.name());
            }
        }
        return unit(CMD_LIST_PLUGINS, "ids", ids == null ? null : new JSONArray(ids), "types", typeNames);
    }

    public static NVCameraCmdUnit makeListChannelsUnit() {
        // Produces only {"cmd":"listChannels"}.
        return unit(CMD_LIST_CHANNELS);
    }

    public static NVCameraCmdUnit makeSetPluginsUnit(List<NVCameraPluginInfo> pluginInfos) {
        // pluginInfos must not be null. Each entry is written by its own toJSON, which throws if
        // param does not match type; an empty list sends "plugins":[].
        JSONArray plugins = new JSONArray();
        for (NVCameraPluginInfo info : pluginInfos) {
            plugins.put(info.toJSON());
        }
        return unit(CMD_SET_PLUGINS, "plugins", plugins);
    }

    public static NVCameraCmdUnit makeUpdateAudioDirection(NVCameraAudioDirection direction) {
        return unit(CMD_UPDATE_AUDIO_DIRECTION, "direction", direction.name());
    }

    private static NVCameraCmdUnit unit(String cmd, Object... keysAndValues) {
        // Example: unit("x", "a", 1) builds ["cmd", "x", "a", 1] and so {"cmd":"x","a":1}.
        Object[] all = new Object[keysAndValues.length + 2];
        all[0] = "cmd";
        all[1] = cmd;
        System.arraycopy(keysAndValues, 0, all, 2, keysAndValues.length);
        final JSONObject json = object(all);
        return new NVCameraCmdUnit() {
            @Override
            public JSONObject writeToJSON() {
                return json;
            }
        };
    }

    /** Null values are left out. */
    private static JSONObject object(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                // Even slots hold keys and odd slots hold values, so an odd-length argument list
                // throws ArrayIndexOutOfBoundsException. A repeated key keeps the later value.
                json.putOpt((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            // Turns org.json's checked exception into an unchecked one, so the factories need no
            // throws clause.
            throw new IllegalArgumentException(e);
        }
        return json;
    }
}
