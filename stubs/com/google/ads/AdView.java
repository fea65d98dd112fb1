/*
 * Stand-in for the legacy banner-ad SDK, which cannot be had: only the members this app uses.
 */
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * Banner view usable in a layout. It fetches nothing and shows a plain grey box, so its listener
 * is never called.
 */
public class AdView extends View implements Ad {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }
}
