package com.melsatra.iot.client.exception;

/**
 * The IoT service rejected the app ID or the user's credentials.
 */
public class NVIOTUserAuthFailedException extends NVIOTServiceException {

    public NVIOTUserAuthFailedException(String message) {
        super(message);
    }
}
