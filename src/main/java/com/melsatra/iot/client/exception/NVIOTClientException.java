package com.melsatra.iot.client.exception;

/**
 * A call to the IoT service failed on the client side (transport, encoding). Base of the IoT
 * client's checked exceptions.
 */
public class NVIOTClientException extends Exception {

    public NVIOTClientException(String message) {
        super(message);
    }
}
