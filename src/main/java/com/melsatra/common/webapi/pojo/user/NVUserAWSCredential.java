package com.melsatra.common.webapi.pojo.user;

/**
 * Temporary storage credential handed out by the server.
 */
public class NVUserAWSCredential {

    public String keyID;
    public String keySecret;
    public String token;
    public Long expires;

    public NVUserAWSCredential() {
    }
}
