package com.melsatra.iot.client.exception;

/**
 * The IoT service answered a call with an error.
 */
public class NVIOTServiceException extends NVIOTClientException {

    public NVIOTServiceException(String message) {
        super(message);
    }
}
