package com.melsatra.common.webapi.api.pojo.request;

/**
 * Changes the user's password. passhash is the MD5 of the new password.
 */
public class NVRestAPIUpdateUserRequest {

    public String passhash;

    public NVRestAPIUpdateUserRequest() {
    }

    public NVRestAPIUpdateUserRequest(String passhash) {
        this.passhash = passhash;
    }
}
