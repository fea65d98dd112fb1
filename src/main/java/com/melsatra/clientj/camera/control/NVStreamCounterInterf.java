package com.melsatra.clientj.camera.control;

/**
 * A periodic counter of received stream bytes.
 */
public interface NVStreamCounterInterf {

    /** How a counter result is written in the reported string. */
    public enum NVStreamCounterResultFormat {
        BYTES_PER_SECOND,
        KILOBYTES_PER_SECOND
    }

    void start(int periodInSecond, NVStreamCounterResultFormat format, boolean totalOn, boolean videoOn, boolean audioOn);

    void stop();
}
