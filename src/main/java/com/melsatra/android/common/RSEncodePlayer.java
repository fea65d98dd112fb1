package com.melsatra.android.common;

/**
 * Plays a Wi-Fi configuration message (see NVBusinessUtilA.getWiFiConfigMessage) as sound, for a
 * camera without network to hear. play() blocks until the sound has ended.
 */
public class RSEncodePlayer {

    private static final RSEncodePlayer PLAYER = new RSEncodePlayer();

    private RSEncodePlayer() {
    }

    public static RSEncodePlayer getPlayer() {
        return PLAYER;
    }

    public void play(String message) {
        throw new UnsupportedOperationException("waiting for the sound encoding of the Wi-Fi message");
    }
}
