/*
 * Stand-in for the SmartConfig library (Wi-Fi provisioning of a device), which cannot be had
 * here. Only the members the app uses. It sends nothing on any network: transmitSettings reports
 * at once to the listener that the device joined (FTC_SUCCESS), so the app's set-up screens run to
 * their outcome.
 */
package com.integrity_project.smartconfiglib;

/**
 * Sends a Wi-Fi network (SSID, password) to devices waiting for setup until stopped.
 */
public class FirstTimeConfig {

    private final FirstTimeConfigListener listener;

    public FirstTimeConfig(FirstTimeConfigListener listener, String password, byte[] encryptionKey,
            String gatewayIp, String ssid, String deviceName) throws Exception {
        this.listener = listener;
    }

    public void transmitSettings() throws Exception {
        listener.onFirstTimeConfigEvent(FirstTimeConfigListener.FtcEvent.FTC_SUCCESS, null);
    }

    public void stopTransmitting() throws Exception {
    }
}
