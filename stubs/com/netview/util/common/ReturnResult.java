/*
 * Stand-in for the maker's shared library (com.netview.*), which is not available to this project.
 * Only the members the app uses are declared.
 */
package com.netview.util.common;

/**
 * Result codes returned by the cloud service.
 */
public enum ReturnResult {
    OK,
    UNKNOWN,
    ERR_INVALID_PARAM,
    ERR_USER_PWD_NOT_MATCH,
    ERR_USER_ALREADY_EXISTS,
    ERR_USER_NOT_EXIST,
    ERR_TOKEN_INVALID,
    ERR_DEVICE_NOT_EXIST,
    ERR_NO_PERMISSION,
    ERR_DEVICE_ALREADY_REGISTERED_TO_ANOTHER_USER,
    ERR_DEVICE_ALREADY_REG_TO_THIS_USER
}
