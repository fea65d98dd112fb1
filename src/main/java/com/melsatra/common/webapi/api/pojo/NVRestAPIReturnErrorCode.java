package com.melsatra.common.webapi.api.pojo;

/**
 * Outcome class of a REST call. CREDENTIAL_INVALID and TOKEN_INVALID mean the user must log in again.
 */
public enum NVRestAPIReturnErrorCode {
    OK,
    UNKNOWN,
    NETWORK_ERROR,
    SERVER_ERROR,
    INVALID_REQUEST,
    NOT_FOUND,
    CREDENTIAL_INVALID,
    TOKEN_INVALID
}
