package com.melsatra.common.webapi.api.pojo.response;

/**
 * Answer to a new account: its ID and first token.
 */
public class NVRestAPICreateUserResponse {

    public Long userid;
    public String token;
    public Long expires;

    public NVRestAPICreateUserResponse() {
    }
}
