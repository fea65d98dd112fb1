package com.melsatra.misc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List shown as a rounded-corner group of rows; the rounded look comes from the background and
 * row drawables given in the layout.
 */
public class CornerListView extends ListView {

    public CornerListView(Context context) {
        super(context);
    }

    public CornerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
