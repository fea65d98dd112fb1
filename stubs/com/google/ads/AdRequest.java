/*
 * Stand-in for the legacy banner-ad SDK, which cannot be had: only the members this app uses.
 */
package com.google.ads;

/** A request for an ad; here only the reasons a request can fail. */
public class AdRequest {

    public enum ErrorCode {
        INVALID_REQUEST,
        NO_FILL,
        NETWORK_ERROR,
        INTERNAL_ERROR
    }
}
