package com.melsatra.loadImage.gesture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.melsatra.loadImage.LoadImage;

/**
 * Full-size image page that zooms with two fingers (1x to 4x) and pans with one finger while
 * zoomed. At 1x it leaves horizontal swipes to the enclosing pager.
 */
public class GestureImageView extends LoadImage {

    private static final float MAX_SCALE = 4f;

    private ScaleGestureDetector scaleDetector;
    private float scale = 1f;
    private float lastX, lastY;
    /** Set when the finger count changes, so the next move only records its position. */
    private boolean restartDrag = true;

    public GestureImageView(Context context) {
        super(context);
        init(context);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                panBy(0, 0);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        scaleDetector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (restartDrag) {
                    restartDrag = false;
                } else if (scale > 1f && !scaleDetector.isInProgress()) {
                    panBy(ev.getRawX() - lastX, ev.getRawY() - lastY);
                }
                lastX = ev.getRawX();
                lastY = ev.getRawY();
                break;
            default:
                restartDrag = true;
                break;
        }
        getParent().requestDisallowInterceptTouchEvent(scale > 1f || ev.getPointerCount() > 1);
        return true;
    }

    /** Moves the zoomed view, keeping its edges outside the page. */
    private void panBy(float dx, float dy) {
        float maxX = (scale - 1f) * getWidth() / 2f;
        float maxY = (scale - 1f) * getHeight() / 2f;
        setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX() + dx)));
        setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY() + dy)));
    }
}
