/*
 * Converts plugins to and from the {"id","type","param"} JSON used in setPlugins units and camera
 * answers. Both directions switch on type to pick the param class and its keys, so adding a type
 * means adding a case to both toJSON and fromJSON. WiFi settings go through wifiToJSON and
 * wifiFromJSON, on their own for WIFI and once per entry for WIFILIST.
 */
package com.melsatra.clientj.camera.plugin;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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

/**
 * One camera plugin (a feature such as the light or pan/tilt) and its parameters. param is one of
 * the classes in the params package, matching type.
 */
public class NVCameraPluginInfo {

    /**
     * The constant names are the "type" strings on the wire; renaming one breaks valueOf for
     * answers that use the old name.
     */
    public enum NVCameraPluginType {
        /** Temperature and humidity sensor: NVCameraPluginParamTH. */
        TH,
        LIGHT,
        FLIP,
        AUDIO,
        LULLABY,
        PTZ,
        WIFI,
        WIFILIST,
        /** Record state during replay and download: NVCameraPluginParamSDCard. */
        SDCARD
    }

    /** The camera's number of the plugin; 0 when the client writes by type. */
    public int id;
    public NVCameraPluginType type;
    /**
     * Must be the params class for type: toJSON casts it, throwing ClassCastException on a
     * mismatch and NullPointerException when it is null.
     */
    public Object param;

    public NVCameraPluginInfo() {
    }

    public NVCameraPluginInfo(int id, NVCameraPluginType type, Object param) {
        this.id = id;
        this.type = type;
        this.param = param;
    }

    /** {"id":.., "type":"LIGHT", "param":{..}}, the form in command units and camera answers. */
    public JSONObject toJSON() {
        try {
            JSONObject p = new JSONObject();
            // A null type throws NullPointerException at the switch.
            switch (type) {
            case TH:
                p.put("t", ((NVCameraPluginParamTH) param).t).put("h", ((NVCameraPluginParamTH) param).h);
                break;
            case LIGHT:
                p.put("lightOn", ((NVCameraPluginParamLight) param).lightOn);
                break;
            case FLIP:
                p.put("flipOn", ((NVCameraPluginParamFlip) param).flipOn);
                break;
            case AUDIO:
                p.put("audioOn", ((NVCameraPluginParamAudio) param).audioOn);
                break;
            case LULLABY:
                // The lullaby is written as its enum name.
                p.put("name", ((NVCameraPluginParamLullaby) param).name.name());
                break;
            case PTZ:
                NVCameraPluginParamPTZ ptz = (NVCameraPluginParamPTZ) param;
                p.put("left", ptz.left).put("leftDegree", ptz.leftDegree).put("up", ptz.up).put("upDegree", ptz.upDegree);
                break;
            case WIFI:
                // A WIFI plugin's param object is the network itself, not a wrapper.
                p = wifiToJSON((NVCameraPluginParamWiFi) param);
                break;
            case WIFILIST:
                JSONArray list = new JSONArray();
                // WIFILIST nests the same per-network objects under "wifiList"; the list must not
                // be null.
                for (NVCameraPluginParamWiFi wifi : ((NVCameraPluginParamWiFiList) param).wifiList) {
                    list.put(wifiToJSON(wifi));
                }
                p.put("wifiList", list);
                break;
            case SDCARD:
                p.put("state", ((NVCameraPluginParamSDCard) param).state);
                break;
            }
            // id is written even when it is 0.
            return new JSONObject().put("id", id).put("type", type.name()).put("param", p);
        } catch (JSONException e) {
            // org.json declares JSONException on put; it is rethrown unchecked, so toJSON needs no
            // throws clause.
            throw new IllegalStateException(e);
        }
    }

    public static NVCameraPluginInfo fromJSON(JSONObject json) throws JSONException {
        // An unknown type name throws IllegalArgumentException, not JSONException.
        NVCameraPluginType type = NVCameraPluginType.valueOf(json.getString("type"));
        // param must be present; a missing one throws JSONException.
        JSONObject p = json.getJSONObject("param");
        Object param = null;
        switch (type) {
        case TH:
            NVCameraPluginParamTH th = new NVCameraPluginParamTH();
            // Param fields are read strictly with get methods, so a missing key throws, while id
            // and the WiFi level fall back to 0.
            th.t = p.getInt("t");
            th.h = p.getInt("h");
            param = th;
            break;
        case LIGHT:
            param = new NVCameraPluginParamLight(p.getBoolean("lightOn"));
            break;
        case FLIP:
            param = new NVCameraPluginParamFlip(p.getBoolean("flipOn"));
            break;
        case AUDIO:
            param = new NVCameraPluginParamAudio(p.getBoolean("audioOn"));
            break;
        case LULLABY:
            // valueOf rejects an unknown lullaby name.
            param = new NVCameraPluginParamLullaby(NVCameraPluginLullabyName.valueOf(p.getString("name")));
            break;
        case PTZ:
            NVCameraPluginParamPTZ ptz = new NVCameraPluginParamPTZ();
            ptz.left = p.getBoolean("left");
            ptz.leftDegree = p.getInt("leftDegree");
            ptz.up = p.getBoolean("up");
            ptz.upDegree = p.getInt("upDegree");
            param = ptz;
            break;
        case WIFI:
            param = wifiFromJSON(p);
            break;
        case WIFILIST:
            NVCameraPluginParamWiFiList list = new NVCameraPluginParamWiFiList();
            list.wifiList = new ArrayList<NVCameraPluginParamWiFi>();
            JSONArray array = p.getJSONArray("wifiList");
            for (int i = 0; i < array.length(); i++) {
                list.wifiList.add(wifiFromJSON(array.getJSONObject(i)));
            }
            param = list;
            break;
        case SDCARD:
            param = new NVCameraPluginParamSDCard(p.getInt("state"));
            break;
        }
        // A missing id becomes 0.
        return new NVCameraPluginInfo(json.optInt("id"), type, param);
    }

    /**
     * A null cryptType is written as OPEN, so a network built without one comes back as OPEN when
     * read.
     */
    private static JSONObject wifiToJSON(NVCameraPluginParamWiFi wifi) throws JSONException {
        // The password goes only into writes; a camera's list leaves it null.
        return new JSONObject().put("ssid", wifi.ssid).putOpt("password", wifi.password)
                .put("cryptType", (wifi.cryptType == null ? NVCameraWiFiCryptType.OPEN : wifi.cryptType).name())
                .put("level", wifi.level);
    }

    private static NVCameraPluginParamWiFi wifiFromJSON(JSONObject json) throws JSONException {
        NVCameraPluginParamWiFi wifi = new NVCameraPluginParamWiFi();
        wifi.ssid = json.getString("ssid");
        // isNull is true both for a missing key and for an explicit null, so either one gives a
        // null password.
        wifi.password = json.isNull("password") ? null : json.getString("password");
        // cryptType is required on read, even though writes supply a default for it.
        wifi.cryptType = NVCameraWiFiCryptType.valueOf(json.getString("cryptType"));
        wifi.level = json.optInt("level");
        return wifi;
    }
}
