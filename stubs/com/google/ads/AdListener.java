/*
 * Stand-in for the legacy banner-ad SDK, which cannot be had: only the members this app uses.
 */
package com.google.ads;

/** Callbacks about an ad's life. */
public interface AdListener {

    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

    void onPresentScreen(Ad ad);

    void onDismissScreen(Ad ad);

    void onLeaveApplication(Ad ad);
}
