package com.melsatra.common.webapi.pojo.user;

/**
 * API token issued by the server for a user; expires is the server's expiry time.
 */
public class NVUserToken {

    public String token;
    public Long userid;
    public Long expires;

    public NVUserToken() {
    }

    public NVUserToken(String token, Long userid, Long expires) {
        this.token = token;
        this.userid = userid;
        this.expires = expires;
    }
}
