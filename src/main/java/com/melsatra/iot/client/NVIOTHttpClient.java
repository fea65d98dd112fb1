/*
 * Carries unit reads and writes to the IoT service as JSON over HTTP. getDevice and
 * updateDeviceUnits build or parse the JSON, and both go through call, which opens the connection,
 * adds the app and user headers, sends any body and turns the status into an exception. Read
 * bodies are decoded into typed classes picked through BODIES by the type part of each unit tag.
 */
package com.melsatra.iot.client;

import com.melsatra.clientj.webapi.NVJson;
import com.melsatra.iot.client.exception.NVIOTClientException;
import com.melsatra.iot.client.exception.NVIOTServiceException;
import com.melsatra.iot.client.exception.NVIOTUserAuthFailedException;
import com.melsatra.iot.common.device.units.DeviceMessageUnit;
import com.melsatra.iot.common.device.units.impl.AlarmBody;
import com.melsatra.iot.common.device.units.impl.AtmBody;
import com.melsatra.iot.common.device.units.impl.BatteryBody;
import com.melsatra.iot.common.device.units.impl.CO2Body;
import com.melsatra.iot.common.device.units.impl.FormaldehydeBody;
import com.melsatra.iot.common.device.units.impl.HumidityBody;
import com.melsatra.iot.common.device.units.impl.IndicatorBody;
import com.melsatra.iot.common.device.units.impl.PM25Body;
import com.melsatra.iot.common.device.units.impl.TVOCBody;
import com.melsatra.iot.common.device.units.impl.TemperatureBody;
import com.melsatra.iot.common.device.units.impl.TimerBody;
import com.melsatra.iot.common.device.units.impl.WorkModeBody;
import com.melsatra.iot.common.model.NVRegion;
import com.melsatra.iot.common.model.device.DeviceUnits;
import com.melsatra.iot.common.model.device.UnitObj;
import com.melsatra.misc.NVIOTClientKeyManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The client handed out by NVIOTClientFactory, bound to one region's service and to the app ID and
 * key manager of the factory's last init. JSON over HTTP; every call names the app (X-App-Id) and
 * the user (X-Username, X-Passhash):
 * <pre>
 * GET  {base}v1/devices/{id}/units  -> {"deviceID", "units": [{"unitID", "unitTag", "lastSync", "body": {fields}}]}
 * POST {base}v1/devices/{id}/units  {"units": [{"unitTag", "body"}]}: a unit with a body sets it,
 *      one without asks the device to report it (all units when the tag is absent)
 * </pre>
 * 401/403 means the app or the user was refused, any other error status a service error.
 */
class NVIOTHttpClient implements NVIOTClient {

    /**
     * Used for both the connect and the read timeout, so one call can wait about 30 seconds in all
     * before failing with NVIOTClientException.
     */
    private static final int TIMEOUT_MS = 15000;

    /** Body class of each unit type, the number before the colon of a unit tag. */
    private static final Map<String, Class<? extends DeviceMessageUnit>> BODIES = new HashMap<String, Class<? extends DeviceMessageUnit>>();
    static {
        // Keys must match the text before the first colon of a tag exactly: "17:1" looks up "17".
        // A type not listed here leaves the unit's body null.
        BODIES.put("1", AlarmBody.class);
        BODIES.put("2", BatteryBody.class);
        BODIES.put("17", IndicatorBody.class);
        BODIES.put("18", WorkModeBody.class);
        BODIES.put("19", TimerBody.class);
        BODIES.put("33", PM25Body.class);
        BODIES.put("34", CO2Body.class);
        BODIES.put("35", TemperatureBody.class);
        BODIES.put("36", HumidityBody.class);
        BODIES.put("37", AtmBody.class);
        BODIES.put("38", FormaldehydeBody.class);
        BODIES.put("39", TVOCBody.class);
    }

    /**
     * Fixed at construction, so a later NVIOTClientFactory.init does not change this client.
     */
    private final NVRegion region;
    private final String appId;
    private final NVIOTClientKeyManager keyManager;

    NVIOTHttpClient(NVRegion region, String appId, NVIOTClientKeyManager keyManager) {
        this.region = region;
        this.appId = appId;
        this.keyManager = keyManager;
    }

    /** Units of a type not in BODIES come without a body. */
    @Override
    public DeviceUnits getDevice(String deviceID) throws NVIOTServiceException, NVIOTClientException {
        // An empty answer becomes an empty object, which has no "units" array and so ends in the
        // unreadable-answer exception below.
        JSONObject res = call("GET", deviceID, null);
        DeviceUnits device = new DeviceUnits();
        device.setDeviceID(deviceID);
        try {
            JSONArray list = res.getJSONArray("units");
            for (int i = 0; i < list.length(); i++) {
                JSONObject u = list.getJSONObject(i);
                UnitObj unit = new UnitObj();
                unit.setUnitID(u.getString("unitID"));
                unit.setUnitTag(u.getString("unitTag"));
                unit.setLastSync(u.getLong("lastSync"));
                // Tags come from getString, so they are never null here; a tag without a colon is
                // looked up whole.
                Class<? extends DeviceMessageUnit> type = BODIES.get(unit.getUnitTag().split(":")[0]);
                if (type != null) {
                    // For a listed type the body must be present, otherwise getJSONObject throws
                    // and the whole read fails, not just this unit.
                    unit.setBody(NVJson.fromJson(u.getJSONObject("body"), type));
                }
                device.getUnits().add(unit);
            }
        } catch (JSONException e) {
            throw new NVIOTClientException("unreadable answer: " + e);
        }
        return device;
    }

    @Override
    public void updateDeviceUnits(String deviceID, List<UnitObj> units) throws NVIOTServiceException, NVIOTClientException {
        JSONArray list = new JSONArray();
        try {
            for (UnitObj unit : units) {
                // With a null tag org.json leaves the key out, so actionGet(null) sends
                // {"units":[{}]}, asking for all units.
                JSONObject u = new JSONObject().put("unitTag", unit.getUnitTag());
                if (unit.getBody() != null) {
                    u.put("body", NVJson.toJson(unit.getBody()));
                }
                list.put(u);
            }
            // Service and auth exceptions from call are not JSONException, so they pass through
            // this catch unchanged.
            call("POST", deviceID, new JSONObject().put("units", list));
        } catch (JSONException e) {
            throw new NVIOTClientException(e.toString());
        }
    }

    private JSONObject call(String method, String deviceID, JSONObject body) throws NVIOTServiceException, NVIOTClientException {
        HttpURLConnection conn = null;
        try {
            // The base URL is joined without a separator, so it must end in "/"; deviceID is
            // inserted as given.
            conn = (HttpURLConnection) new URL(region.getBaseUrl() + "v1/devices/" + deviceID + "/units").openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestProperty("X-App-Id", appId);
            conn.setRequestProperty("X-Username", keyManager.getUsername());
            conn.setRequestProperty("X-Passhash", keyManager.getPasshash());
            if (body != null) {
                NVJson.write(conn, body);
            }
            int status = conn.getResponseCode();
            // Checked before the general status test, since 401 and 403 are also at least 300 and
            // would otherwise become a plain service error.
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN) {
                throw new NVIOTUserAuthFailedException("refused app or user (" + status + ")");
            }
            if (status >= 300) {
                throw new NVIOTServiceException("IoT service error " + status);
            }
            String text = NVJson.read(conn.getInputStream()).trim();
            // A successful answer with no text yields an empty object instead of a parse error.
            return text.isEmpty() ? new JSONObject() : new JSONObject(text);
        } catch (IOException | JSONException e) {
            throw new NVIOTClientException(e.toString());
        } finally {
            if (conn != null) {
                // Runs on every path, including thrown service errors, so no connection is left
                // open.
                conn.disconnect();
            }
        }
    }
}
