package com.melsatra.misc;

import android.content.Context;

/**
 * Holds the credentials the IoT client signs in with: the logged-in user's name and password hash
 * (MD5). One instance per process; each getInstance call replaces the credentials, so a later login
 * as another user is picked up.
 */
public class NVIOTClientKeyManager {

    private static NVIOTClientKeyManager instance;

    private String username;
    private String passhash;

    public static synchronized NVIOTClientKeyManager getInstance(Context context, String username, String passhash) {
        if (instance == null) {
            instance = new NVIOTClientKeyManager();
        }
        instance.username = username;
        instance.passhash = passhash;
        return instance;
    }

    public String getUsername() {
        return username;
    }

    public String getPasshash() {
        return passhash;
    }
}
