/*
 * Carries out each NVRestAPIClient operation as one blocking HTTP exchange against baseUrl. Each
 * public method builds a path, often with device, turns the request into a JSON body with body,
 * runs call, and reads the reply into a response pojo with map. call adds the identifying headers
 * and, for authenticated calls, the token loaded from the key manager. Network, protocol and
 * service failures become NVAPIException with a code chosen in call, refusal, body or map.
 * createUserToken is the one method that writes state, storing the credential and token that later
 * authenticated calls read.
 */
package com.melsatra.clientj.webapi;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.NVRestAPIReturnErrorCode;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIAddDeviceRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateDeviceSharingRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUpgradeMessageToDeviceRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserPNSInfoRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserPasswordResetRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserTokenRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIDeleteDeviceEventRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIDeleteDeviceSharingRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIDeleteUserPNSInfoRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetAWSCredentialRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDeviceEventsRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDeviceFunctionSettingRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDeviceIDRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDeviceLiveinfoRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDeviceOpenInfoRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDevicePNSSettingRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDeviceSharingsRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDevicesRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIRemoveDeviceRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIUpdateDeviceFunctionSettingRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIUpdateDevicePNSSettingRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIUpdateDeviceRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIUpdateUserRequest;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPICreateDeviceSharingResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPICreateUserPasswordResetResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPICreateUserResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetAWSCredentialResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetClientUpdateResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceEventsResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceFunctionSettingResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceIDResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceLiveinfoResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceOpenInfoResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDevicePNSSettingResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceSharingsResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDevicesResponse;
import com.melsatra.common.webapi.pojo.user.NVUserCredential;
import com.melsatra.common.webapi.pojo.user.NVUserToken;
import com.netview.util.common.ReturnResult;

/**
 * The REST client over HTTP and JSON. Authenticated calls send the stored token in the
 * Authorization header; every call names the app (X-UCID) and the installation (X-UDID). A refused
 * call comes back as an error status with a JSON body {"error", "result", "message"}, which becomes
 * an NVAPIException.
 */
class NVRestHttpClient implements NVRestAPIClient {

    /**
     * Used for both connecting and each read, so a silent server fails a call after 15 seconds per
     * wait, which call reports as NETWORK_ERROR.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * Always ends with a slash, so the paths below are written without a leading one.
     */
    private final String       baseUrl;
    private final String       ucid;
    private final String       udid;
    private final NVKeyManager keyManager;

    NVRestHttpClient(String baseUrl, String ucid, String udid, NVKeyManager keyManager) {
        // A slash is added only when missing: base "x/api" plus "v1/users" gives "x/api/v1/users".
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        this.ucid = ucid;
        this.udid = udid;
        this.keyManager = keyManager;
    }

    // Account and push

    @Override
    public void createUserToken(NVRestAPICreateUserTokenRequest request) throws NVAPIException {
        // Sent without a token, since none exists before login.
        JSONObject res = call("POST", "v1/users/token", body(request), false);
        // Mapping comes first, so a reply that cannot be read as a token stores nothing.
        NVUserToken token = map(res, NVUserToken.class);
        // The credential joins the reply's userid and optional email, which stays null when the
        // key is absent, with the request's username and passhash.
        keyManager.storeUserCredential(new NVUserCredential(token.userid, request.username, request.passhash,
                res.optString("email", null)));
        // This is the token call loads for every authenticated request that follows.
        keyManager.storeUserToken(token);
    }

    @Override
    public NVRestAPICreateUserResponse createUser(NVRestAPICreateUserRequest request) throws NVAPIException {
        // Unauthenticated, like the reset and client-update calls.
        return map(call("POST", "v1/users", body(request), false), NVRestAPICreateUserResponse.class);
    }

    @Override
    public NVRestAPICreateUserPasswordResetResponse createUserPasswordReset(NVRestAPICreateUserPasswordResetRequest request) throws NVAPIException {
        return map(call("POST", "v1/users/passwordreset", body(request), false), NVRestAPICreateUserPasswordResetResponse.class);
    }

    @Override
    public void updateUser(NVRestAPIUpdateUserRequest request) throws NVAPIException {
        call("PUT", "v1/user", body(request), true);
    }

    @Override
    public void createUserPNSInfo(NVRestAPICreateUserPNSInfoRequest request) throws NVAPIException {
        call("POST", "v1/user/pnsinfo", body(request), true);
    }

    @Override
    public void deleteUserPNSInfo(NVRestAPIDeleteUserPNSInfoRequest request) throws NVAPIException {
        // DELETE carries no body, so the udid goes in the query, URL-encoded.
        call("DELETE", "v1/user/pnsinfo?udid=" + encode(request.udid), null, true);
    }

    @Override
    public NVRestAPIGetClientUpdateResponse getClientUpdate() throws NVAPIException {
        // Sent without a token.
        return map(call("GET", "v1/client/update", null, false), NVRestAPIGetClientUpdateResponse.class);
    }

    @Override
    public NVRestAPIGetAWSCredentialResponse getAWSCredential(NVRestAPIGetAWSCredentialRequest request) throws NVAPIException {
        // The request object adds nothing to this GET; only the token identifies the user.
        return map(call("GET", "v1/user/awscredential", null, true), NVRestAPIGetAWSCredentialResponse.class);
    }

    // Device list and state

    @Override
    public NVRestAPIGetDevicesResponse getDevices(NVRestAPIGetDevicesRequest request) throws NVAPIException {
        // type and version are added as their string form without URL encoding, unlike
        // serialNumber below.
        return map(call("GET", "v1/devices?type=" + request.type + "&version=" + request.version, null, true),
                NVRestAPIGetDevicesResponse.class);
    }

    @Override
    public NVRestAPIGetDeviceIDResponse getDeviceID(NVRestAPIGetDeviceIDRequest request) throws NVAPIException {
        // The serial number is URL-encoded, so reserved characters such as & cannot split the
        // query.
        return map(call("GET", "v1/devices/id?serialNumber=" + encode(request.serialNumber), null, true),
                NVRestAPIGetDeviceIDResponse.class);
    }

    @Override
    public NVRestAPIGetDeviceOpenInfoResponse getDeviceOpenInfo(NVRestAPIGetDeviceOpenInfoRequest request) throws NVAPIException {
        // device builds the shared prefix "v1/devices/<id>".
        return map(call("GET", device(request.deviceID) + "/openinfo", null, true), NVRestAPIGetDeviceOpenInfoResponse.class);
    }

    @Override
    public NVRestAPIGetDeviceLiveinfoResponse getDeviceLiveinfo(NVRestAPIGetDeviceLiveinfoRequest request) throws NVAPIException {
        return map(call("GET", device(request.deviceID) + "/liveinfo", null, true), NVRestAPIGetDeviceLiveinfoResponse.class);
    }

    @Override
    public NVRestAPIGetDeviceFunctionSettingResponse getDeviceFunctionSetting(NVRestAPIGetDeviceFunctionSettingRequest request) throws NVAPIException {
        return map(call("GET", device(request.deviceID) + "/functionsetting", null, true),
                NVRestAPIGetDeviceFunctionSettingResponse.class);
    }

    @Override
    public void updateDeviceFunctionSetting(NVRestAPIUpdateDeviceFunctionSettingRequest request) throws NVAPIException {
        // body carries every non-null public field of the request, so the ID in the path may
        // appear in the body too.
        call("PUT", device(request.deviceID) + "/functionsetting", body(request), true);
    }

    @Override
    public NVRestAPIGetDevicePNSSettingResponse getDevicePNSSetting(NVRestAPIGetDevicePNSSettingRequest request) throws NVAPIException {
        return map(call("GET", device(request.deviceID) + "/pnssetting", null, true), NVRestAPIGetDevicePNSSettingResponse.class);
    }

    @Override
    public void updateDevicePNSSetting(NVRestAPIUpdateDevicePNSSettingRequest request) throws NVAPIException {
        call("PUT", device(request.deviceID) + "/pnssetting", body(request), true);
    }

    @Override
    public NVRestAPIGetDeviceEventsResponse getDeviceEvents(NVRestAPIGetDeviceEventsRequest request) throws NVAPIException {
        // version always comes first, so each optional parameter can start with &; with only limit
        // 20 set the path ends "events?version=V&limit=20".
        StringBuilder path = new StringBuilder(device(request.deviceID)).append("/events?version=").append(request.version);
        if (request.order != null) {
            path.append("&order=").append(request.order);
        }
        if (request.from != null) {
            path.append("&from=").append(request.from);
        }
        if (request.limit != null) {
            path.append("&limit=").append(request.limit);
        }
        // A null order, from or limit is simply not sent.
        return map(call("GET", path.toString(), null, true), NVRestAPIGetDeviceEventsResponse.class);
    }

    // Device changes

    @Override
    public void addDevice(NVRestAPIAddDeviceRequest request) throws NVAPIException {
        call("POST", "v1/devices", body(request), true);
    }

    @Override
    public void removeDevice(NVRestAPIRemoveDeviceRequest request) throws NVAPIException {
        // DELETE on the device path itself, with no body.
        call("DELETE", device(request.deviceID), null, true);
    }

    @Override
    public void updateDevice(NVRestAPIUpdateDeviceRequest request) throws NVAPIException {
        call("PUT", device(request.deviceID), body(request), true);
    }

    @Override
    public void createUpgradeMessageToDevice(NVRestAPICreateUpgradeMessageToDeviceRequest request) throws NVAPIException {
        // POST with no body; the device path is the whole message.
        call("POST", device(request.deviceID) + "/upgrade", null, true);
    }

    @Override
    public void deleteDeviceEvent(NVRestAPIDeleteDeviceEventRequest request) throws NVAPIException {
        // The event ID is added as its string form.
        call("DELETE", device(request.deviceID) + "/events/" + request.eventID, null, true);
    }

    // Sharing

    @Override
    public NVRestAPIGetDeviceSharingsResponse getDeviceSharings(NVRestAPIGetDeviceSharingsRequest request) throws NVAPIException {
        return map(call("GET", device(request.deviceID) + "/sharings?version=" + request.version, null, true),
                NVRestAPIGetDeviceSharingsResponse.class);
    }

    @Override
    public NVRestAPICreateDeviceSharingResponse createDeviceSharing(NVRestAPICreateDeviceSharingRequest request) throws NVAPIException {
        return map(call("POST", device(request.deviceID) + "/sharings", body(request), true),
                NVRestAPICreateDeviceSharingResponse.class);
    }

    @Override
    public void deleteDeviceSharing(NVRestAPIDeleteDeviceSharingRequest request) throws NVAPIException {
        // Sharings have their own top-level path, independent of any device.
        call("DELETE", "v1/sharings/" + request.sharingID, null, true);
    }

    // HTTP

    private static String device(Long deviceID) {
        // String concatenation writes a null ID as the text "null".
        return "v1/devices/" + deviceID;
    }

    /**
     * One HTTP exchange; returns the response body (an empty object when there is none). A
     * connection failure is NETWORK_ERROR, an unreadable answer SERVER_ERROR, and an error status
     * the code the service names (or one chosen by the status).
     */
    private JSONObject call(String method, String path, JSONObject body, boolean authenticated) throws NVAPIException {
        // Declared outside the try so finally can disconnect whatever was opened.
        HttpURLConnection conn = null;
        try {
            // A malformed URL throws MalformedURLException, an IOException, so it ends as
            // NETWORK_ERROR.
            conn = (HttpURLConnection) new URL(baseUrl + path).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("X-UCID", ucid);
            conn.setRequestProperty("X-UDID", udid);
            if (authenticated) {
                // The token is loaded on every call, so a token stored by createUserToken is used
                // by the next call without rebuilding the client.
                NVUserToken token = keyManager.loadUserToken();
                if (token == null || token.token == null) {
                    // The check comes before any byte is written, so no authenticated request
                    // leaves without a token.
                    throw new NVAPIException(NVRestAPIReturnErrorCode.TOKEN_INVALID, ReturnResult.ERR_TOKEN_INVALID, "no token stored");
                }
                conn.setRequestProperty("Authorization", "Token " + token.token);
            }
            if (body != null) {
                // The body must be written before getResponseCode, because reading the status
                // completes the request.
                NVJson.write(conn, body);
            }
            int status = conn.getResponseCode();
            // getInputStream throws for error statuses, so their body comes from the error stream;
            // a null error stream reads as "".
            String text = NVJson.read(status < 400 ? conn.getInputStream() : conn.getErrorStream());
            // An empty or blank body becomes an empty object, so a bodiless reply still parses.
            JSONObject json = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
            if (status >= 400) {
                // Thrown only after parsing, so the service's error fields are available to
                // refusal.
                throw refusal(status, json);
            }
            return json;
        } catch (IOException e) {
            // Covers connection, timeout and stream failures alike.
            throw new NVAPIException(NVRestAPIReturnErrorCode.NETWORK_ERROR, ReturnResult.UNKNOWN, e.toString());
        } catch (JSONException e) {
            // A body that is not JSON, such as an HTML error page, becomes SERVER_ERROR even when
            // the status was an error.
            throw new NVAPIException(NVRestAPIReturnErrorCode.SERVER_ERROR, ReturnResult.UNKNOWN, e.toString());
        } finally {
            if (conn != null) {
                // Runs on every path, success or failure.
                conn.disconnect();
            }
        }
    }

    private static NVAPIException refusal(int status, JSONObject json) {
        // optString gives "" for a missing key, and valueOf turns that into the null fallback.
        NVRestAPIReturnErrorCode code = valueOf(NVRestAPIReturnErrorCode.class, json.optString("error"), null);
        if (code == null) {
            // When the service names no known code, the status picks one: 401 gives TOKEN_INVALID,
            // 404 NOT_FOUND, 503 SERVER_ERROR, and 403 INVALID_REQUEST.
            code = status == 401 ? NVRestAPIReturnErrorCode.TOKEN_INVALID
                    : status == 404 ? NVRestAPIReturnErrorCode.NOT_FOUND
                    : status >= 500 ? NVRestAPIReturnErrorCode.SERVER_ERROR
                    : NVRestAPIReturnErrorCode.INVALID_REQUEST;
        }
        // An unknown or missing result falls back to UNKNOWN.
        ReturnResult result = valueOf(ReturnResult.class, json.optString("result"), ReturnResult.UNKNOWN);
        // The message keeps the status: a 404 with message "gone" reads "HTTP 404: gone".
        return new NVAPIException(code, result, "HTTP " + status + ": " + json.optString("message"));
    }

    private static <E extends Enum<E>> E valueOf(Class<E> type, String name, E fallback) {
        try {
            // Callers pass optString results, which are "" rather than null for a missing key, so
            // an unknown name takes the fallback.
            return Enum.valueOf(type, name);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    private static JSONObject body(Object request) throws NVAPIException {
        try {
            return NVJson.toJson(request);
        } catch (JSONException e) {
            // A JSONException from toJson, such as a NaN number, is counted as a bad request, not
            // a network or server fault.
            throw new NVAPIException(NVRestAPIReturnErrorCode.INVALID_REQUEST, ReturnResult.UNKNOWN, e.toString());
        }
    }

    private static <T> T map(JSONObject json, Class<T> type) throws NVAPIException {
        try {
            return NVJson.fromJson(json, type);
        } catch (JSONException | RuntimeException e) {
            // RuntimeException is caught too, so a reply whose shape does not fit the pojo, such
            // as a failed cast in NVJson, becomes SERVER_ERROR.
            throw new NVAPIException(NVRestAPIReturnErrorCode.SERVER_ERROR, ReturnResult.UNKNOWN, e.toString());
        }
    }

    private static String encode(String value) {
        try {
            // null is sent as an empty value; a space becomes "+".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
