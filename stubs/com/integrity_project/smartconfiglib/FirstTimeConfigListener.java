/*
 * Stand-in for the SmartConfig library (Wi-Fi provisioning of a device), which cannot be had
 * here. Only the members the app uses.
 */
package com.integrity_project.smartconfiglib;

/**
 * Receives the outcome of a FirstTimeConfig transmission.
 */
public interface FirstTimeConfigListener {

    enum FtcEvent {
        FTC_SUCCESS,
        FTC_ERROR,
        FTC_TIMEOUT
    }

    void onFirstTimeConfigEvent(FtcEvent event, Exception e);
}
