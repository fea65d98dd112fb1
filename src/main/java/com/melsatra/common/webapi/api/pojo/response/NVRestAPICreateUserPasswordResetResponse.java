package com.melsatra.common.webapi.api.pojo.response;

/**
 * Answer to a password reset. next is the time (ms) before which another reset is refused.
 */
public class NVRestAPICreateUserPasswordResetResponse {

    public long next;

    public NVRestAPICreateUserPasswordResetResponse() {
    }
}
