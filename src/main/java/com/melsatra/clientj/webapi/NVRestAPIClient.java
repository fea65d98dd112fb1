/*
 * Declares the operations the app runs against the cloud service, grouped as account and push,
 * device list and state, device changes, and sharing. Most take a request pojo and return a
 * response pojo or nothing, and every one reports failure as NVAPIException. NVRestFactory hands
 * out one implementation per init, an NVRestHttpClient; createUserToken must succeed before the
 * calls that need a stored token.
 */
package com.melsatra.clientj.webapi;

import com.melsatra.clientj.webapi.exception.NVAPIException;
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

/**
 * The cloud service's REST calls. Every call blocks, so it must run off the UI thread.
 */
public interface NVRestAPIClient {

    // Account and push

    /** Logs in and stores the credential and the token through the key manager. */
    void createUserToken(NVRestAPICreateUserTokenRequest request) throws NVAPIException;

    /**
     * Signs up a new account; NVRestHttpClient sends it without a token, so it works before any
     * login, and it stores nothing.
     */
    NVRestAPICreateUserResponse createUser(NVRestAPICreateUserRequest request) throws NVAPIException;

    /**
     * Sent without a token, since a user asking for a reset cannot log in.
     */
    NVRestAPICreateUserPasswordResetResponse createUserPasswordReset(NVRestAPICreateUserPasswordResetRequest request) throws NVAPIException;

    /**
     * Needs a stored token; without one the call fails with TOKEN_INVALID before any request is
     * sent.
     */
    void updateUser(NVRestAPIUpdateUserRequest request) throws NVAPIException;

    /**
     * Registers push-notification info for the logged-in user; needs a stored token.
     */
    void createUserPNSInfo(NVRestAPICreateUserPNSInfoRequest request) throws NVAPIException;

    /**
     * Removes the push-notification info for the installation the request's udid names.
     */
    void deleteUserPNSInfo(NVRestAPIDeleteUserPNSInfoRequest request) throws NVAPIException;

    /**
     * The only call without a request object; it is sent without a token.
     */
    NVRestAPIGetClientUpdateResponse getClientUpdate() throws NVAPIException;

    /**
     * Needs a stored token; the credential comes back in the response pojo.
     */
    NVRestAPIGetAWSCredentialResponse getAWSCredential(NVRestAPIGetAWSCredentialRequest request) throws NVAPIException;

    // Device list and state

    NVRestAPIGetDevicesResponse getDevices(NVRestAPIGetDevicesRequest request) throws NVAPIException;

    /**
     * Looks up a device ID by serial number; that ID addresses the per-device calls that follow.
     */
    NVRestAPIGetDeviceIDResponse getDeviceID(NVRestAPIGetDeviceIDRequest request) throws NVAPIException;

    /**
     * Reads one device's info by device ID; needs a token.
     */
    NVRestAPIGetDeviceOpenInfoResponse getDeviceOpenInfo(NVRestAPIGetDeviceOpenInfoRequest request) throws NVAPIException;

    /**
     * Reads one device's live info by device ID; needs a token.
     */
    NVRestAPIGetDeviceLiveinfoResponse getDeviceLiveinfo(NVRestAPIGetDeviceLiveinfoRequest request) throws NVAPIException;

    /**
     * Reads the device's function settings; updateDeviceFunctionSetting writes them.
     */
    NVRestAPIGetDeviceFunctionSettingResponse getDeviceFunctionSetting(NVRestAPIGetDeviceFunctionSettingRequest request) throws NVAPIException;

    /**
     * Sends the request fields as the device's new function settings.
     */
    void updateDeviceFunctionSetting(NVRestAPIUpdateDeviceFunctionSettingRequest request) throws NVAPIException;

    /**
     * Reads the device's push-notification settings; updateDevicePNSSetting writes them.
     */
    NVRestAPIGetDevicePNSSettingResponse getDevicePNSSetting(NVRestAPIGetDevicePNSSettingRequest request) throws NVAPIException;

    /**
     * Sends the request fields as the device's new push-notification settings.
     */
    void updateDevicePNSSetting(NVRestAPIUpdateDevicePNSSettingRequest request) throws NVAPIException;

    /**
     * Lists a device's events; order, from and limit are optional and left out when null.
     */
    NVRestAPIGetDeviceEventsResponse getDeviceEvents(NVRestAPIGetDeviceEventsRequest request) throws NVAPIException;

    // Device changes

    void addDevice(NVRestAPIAddDeviceRequest request) throws NVAPIException;

    /**
     * Deletes the device addressed by the request's device ID.
     */
    void removeDevice(NVRestAPIRemoveDeviceRequest request) throws NVAPIException;

    /**
     * Sends the request fields as the device's new details.
     */
    void updateDevice(NVRestAPIUpdateDeviceRequest request) throws NVAPIException;

    /**
     * Asks the service to upgrade the device; only the device ID is sent, with no body.
     */
    void createUpgradeMessageToDevice(NVRestAPICreateUpgradeMessageToDeviceRequest request) throws NVAPIException;

    /**
     * Deletes one event of one device, named by both IDs.
     */
    void deleteDeviceEvent(NVRestAPIDeleteDeviceEventRequest request) throws NVAPIException;

    // Sharing

    NVRestAPIGetDeviceSharingsResponse getDeviceSharings(NVRestAPIGetDeviceSharingsRequest request) throws NVAPIException;

    /**
     * Creates a sharing of one device from the request fields and returns the service's answer.
     */
    NVRestAPICreateDeviceSharingResponse createDeviceSharing(NVRestAPICreateDeviceSharingRequest request) throws NVAPIException;

    /**
     * Addressed by sharing ID alone, not under a device.
     */
    void deleteDeviceSharing(NVRestAPIDeleteDeviceSharingRequest request) throws NVAPIException;
}
