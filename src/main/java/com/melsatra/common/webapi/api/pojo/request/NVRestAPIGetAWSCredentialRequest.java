package com.melsatra.common.webapi.api.pojo.request;

/**
 * Asks for temporary storage credentials.
 */
public class NVRestAPIGetAWSCredentialRequest {

    public NVRestAPIGetAWSCredentialRequest() {
    }
}
