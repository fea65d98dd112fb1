package com.melsatra.misc;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Reads the phone's current Wi-Fi network details needed by the SmartConfig transmitter.
 */
public class CC3XWifiManager {

    private final WifiManager wifiManager;

    public CC3XWifiManager(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The gateway of the joined Wi-Fi network as a dotted quad, e.g. "192.168.1.1". DhcpInfo
     * holds the address with its first byte in the lowest bits.
     */
    public String getGatewayIpAddress() {
        int ip = wifiManager.getDhcpInfo().gateway;
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }
}
