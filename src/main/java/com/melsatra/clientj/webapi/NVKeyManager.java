package com.melsatra.clientj.webapi;

import com.melsatra.common.webapi.pojo.user.NVUserCredential;
import com.melsatra.common.webapi.pojo.user.NVUserToken;

/**
 * Keeps the logged-in user's credential and API token.
 */
public interface NVKeyManager {

    /** The stored credential, or null when there is none. */
    NVUserCredential loadUserCredential();

    /** False for null or for a credential that cannot log in. */
    boolean isCredentialValid(NVUserCredential credential);

    String getClientLocale();

    void storeUserCredential(NVUserCredential credential);

    void storeUserToken(NVUserToken token);

    /** The stored token, or null when there is none. */
    NVUserToken loadUserToken();

    /** Deletes the credential and the token. */
    void wipeAll();
}
