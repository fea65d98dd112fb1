/*
 * Body of the sign-up call: account name, password hash, e-mail, udid and locale, all sent as
 * plain strings.
 */
package com.melsatra.common.webapi.api.pojo.request;

/**
 * Creates an account. passhash is the MD5 of the password.
 */
public class NVRestAPICreateUserRequest {

    public String username;
    public String passhash;
    public String email;
    public String udid;
    public String locale;

    public NVRestAPICreateUserRequest() {
    }

    public NVRestAPICreateUserRequest(String username, String passhash, String email, String udid, String locale) {
        this.username = username;
        this.passhash = passhash;
        this.email = email;
        this.udid = udid;
        this.locale = locale;
    }
}
