/*
 * Answer to the credential request; the credential holds a key ID, secret, token and expiry.
 */
package com.melsatra.common.webapi.api.pojo.response;

import com.melsatra.common.webapi.pojo.user.NVUserAWSCredential;

/**
 * Temporary storage credentials.
 */
public class NVRestAPIGetAWSCredentialResponse {

    public NVUserAWSCredential awsCredential;

    public NVRestAPIGetAWSCredentialResponse() {
    }
}
