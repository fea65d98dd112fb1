package com.melsatra.common.webapi.api.pojo.request;

/**
 * Asks the server to reset a user's password.
 */
public class NVRestAPICreateUserPasswordResetRequest {

    public String username;

    public NVRestAPICreateUserPasswordResetRequest() {
    }

    public NVRestAPICreateUserPasswordResetRequest(String username) {
        this.username = username;
    }
}
