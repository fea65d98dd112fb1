/*
 * Stand-in for the legacy banner-ad SDK, which cannot be had: only the members this app uses.
 */
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Banner view usable in a layout. It fetches nothing: once shown with a listener set, it reports
 * its plain grey placeholder as the received ad, as the real banner does after loading.
 */
public class AdView extends TextView implements Ad {

    private AdListener adListener;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.DKGRAY);
        setGravity(Gravity.CENTER);
        setPadding(0, 24, 0, 24);
        setText("Ad placeholder (ad service stand-in)");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (adListener != null) {
            adListener.onReceiveAd(this);
        }
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }
}
