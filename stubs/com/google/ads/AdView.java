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
 * Banner view usable in a layout. It fetches nothing and says so on a plain grey strip, so its
 * listener is never called.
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
        setText("No ad loaded (ad service stand-in)");
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }
}
