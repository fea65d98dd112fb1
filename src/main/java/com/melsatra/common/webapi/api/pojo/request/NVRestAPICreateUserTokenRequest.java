/*
 * Body of the login call: the same account fields as the sign-up body minus the e-mail, plus udid
 * and locale.
 */
package com.melsatra.common.webapi.api.pojo.request;

/**
 * Logs in. passhash is the MD5 of the password.
 */
public class NVRestAPICreateUserTokenRequest {

    public String username;
    public String passhash;
    public String udid;
    public String locale;

    public NVRestAPICreateUserTokenRequest() {
    }

    public NVRestAPICreateUserTokenRequest(String username, String passhash, String udid, String locale) {
        this.username = username;
        this.passhash = passhash;
        this.udid = udid;
        this.locale = locale;
    }
}
