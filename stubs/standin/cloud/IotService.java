/*
 * Stand-in for the IoT service (device units of the smart devices), which cannot be had. Served
 * by CloudService under /iot/ on the same port, over the cloud stand-in's accounts and devices.
 * Not part of the app.
 */
package standin.cloud;

import com.melsatra.clientj.webapi.NVJson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * GET /iot/v1/devices/{id}/units lists the device's units {unitID, unitTag, lastSync, body};
 * POST with {"units": [{unitTag?, body?}]} sets each unit that has a body (adding it if new) and
 * for one without a body (a "get") marks the unit, or all units when it has no tag, as synced now;
 * a get also moves each reading (unit type 33 and up) on by one count. The app is named by
 * X-App-Id (one of APP_IDS), the user by X-Username and X-Passhash as registered with the cloud
 * service; otherwise 401. The device must be the user's and a smart device (serial prefix 2000
 * switch, 2001 weather station, 2002 air-pollution detector, 2003 PIR sensor); otherwise 404.
 * Units of a device are seeded from SEEDS on first use.
 */
class IotService implements HttpHandler {

    static final List<String> APP_IDS = Arrays.asList("f57ad0e472", "YOUR_APP_ID");

    private static final Map<String, String> SEEDS = new HashMap<>();
    static {
        SEEDS.put("2000", "{'17:0':{status:0}}");
        SEEDS.put("2001", "{'33:0':{pm25:115},'34:0':{co2:300},'35:0':{temperature:1500},'36:0':{humidity:452},'37:0':{atm:10132}}");
        SEEDS.put("2002", "{'38:0':{value:40},'39:0':{value:200}}");
        SEEDS.put("2003", "{'1:0':{on:false},'2:0':{battery:90},'17:0':{status:1},'17:1':{status:1},'17:2':{status:0},"
                + "'17:3':{status:0},'17:4':{status:1},'18:0':{workMode:0}}");
    }

    private final Map<String, JSONObject> accounts;
    private final Map<Long, JSONObject> devices;
    private final Map<Long, JSONArray> units = new HashMap<>();

    IotService(Map<String, JSONObject> accounts, Map<Long, JSONObject> devices) {
        this.accounts = accounts;
        this.devices = devices;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String out = "{}";
        try {
            JSONArray list = units(ex);
            if (ex.getRequestMethod().equals("POST")) {
                JSONArray asked = new JSONObject(NVJson.read(ex.getRequestBody())).getJSONArray("units");
                for (int i = 0; i < asked.length(); i++) {
                    apply(ex.getRequestURI().getPath().split("/")[4], list, asked.getJSONObject(i));
                }
            } else {
                out = new JSONObject().put("deviceID", ex.getRequestURI().getPath().split("/")[4]).put("units", list).toString();
            }
        } catch (SecurityException e) {
            status = 401;
        } catch (IllegalArgumentException e) {
            status = 404;
        } catch (Exception e) {
            status = 400;
        }
        CloudService.send(ex, status, "application/json; charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
    }

    /** The units of the device named by the path, for the app and user the headers name. */
    private JSONArray units(HttpExchange ex) throws JSONException {
        JSONObject account = accounts.get(String.valueOf(ex.getRequestHeaders().getFirst("X-Username")).toLowerCase());
        if (!APP_IDS.contains(ex.getRequestHeaders().getFirst("X-App-Id")) || account == null
                || !account.getString("passhash").equalsIgnoreCase(ex.getRequestHeaders().getFirst("X-Passhash"))) {
            throw new SecurityException();
        }
        String[] path = ex.getRequestURI().getPath().split("/"); // "", iot, v1, devices, id, units
        JSONObject device = path.length == 6 && path[4].matches("\\d+") ? devices.get(Long.parseLong(path[4])) : null;
        String seed = device == null ? null : SEEDS.get(device.getString("serialNumber").substring(0, 4));
        if (seed == null || !account.getString("username").equalsIgnoreCase(device.optString("owner"))) {
            throw new IllegalArgumentException();
        }
        long id = device.getLong("deviceID");
        if (!units.containsKey(id)) {
            JSONObject bodies = new JSONObject(seed);
            JSONArray list = new JSONArray();
            for (Iterator<String> tags = bodies.keys(); tags.hasNext();) {
                String tag = tags.next();
                list.put(unit(String.valueOf(id), tag, bodies.getJSONObject(tag)));
            }
            units.put(id, list);
        }
        return units.get(id);
    }

    private static void apply(String deviceID, JSONArray list, JSONObject asked) throws JSONException {
        String tag = asked.optString("unitTag", null);
        long now = System.currentTimeMillis();
        for (int i = 0; i < list.length(); i++) {
            JSONObject unit = list.getJSONObject(i);
            if (tag != null && !tag.equals(unit.getString("unitTag"))) {
                continue;
            }
            if (asked.has("body")) {
                unit.put("body", asked.getJSONObject("body")).put("lastSync", now);
                return;
            }
            unit.put("lastSync", now);
            if (Integer.parseInt(unit.getString("unitTag").split(":")[0]) >= 33) {
                JSONObject body = unit.getJSONObject("body");
                for (Iterator<String> fields = body.keys(); fields.hasNext();) {
                    String field = fields.next();
                    body.put(field, body.getInt(field) + 1);
                }
            }
        }
        if (asked.has("body")) {
            list.put(unit(deviceID, tag, asked.getJSONObject("body")));
        }
    }

    private static JSONObject unit(String deviceID, String tag, JSONObject body) throws JSONException {
        return new JSONObject().put("unitID", deviceID + "-" + tag).put("unitTag", tag)
                .put("lastSync", System.currentTimeMillis()).put("body", body);
    }
}
