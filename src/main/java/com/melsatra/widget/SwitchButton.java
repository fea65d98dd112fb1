package com.melsatra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * On/off toggle used in layouts. Settings screens listen to it through
 * setOnCheckedChangeListener; device rows disable it and use it only to show the online state.
 * The listener fires only when the checked state really changes.
 */
public class SwitchButton extends Switch {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
