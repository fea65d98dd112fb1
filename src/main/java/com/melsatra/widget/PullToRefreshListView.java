package com.melsatra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsatra.dorel.safety1.R;

/**
 * List with a refresh header at position 0, so adapter row n is list position n + 1. Pulling the
 * list down past the header's height and letting go, or calling clickRefresh, shows the header in
 * its refreshing state and calls the OnRefreshListener; onRefreshComplete hides it again.
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int STATE_PULL = 0;
    private static final int STATE_RELEASE = 1;
    private static final int STATE_REFRESHING = 2;

    /** The header grows by half the finger movement. */
    private static final float DRAG_RATIO = 2f;

    private LinearLayout headerContent;
    private ProgressBar headerProgress;
    private TextView headerText;
    private TextView headerUpdated;
    /** Height of the header when fully shown. */
    private int headerHeight;
    private int state = STATE_PULL;
    private float lastY = -1;
    private OnRefreshListener onRefreshListener;

    public PullToRefreshListView(Context context) {
        super(context);
        initHeader(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader(context);
    }

    private void initHeader(Context context) {
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);

        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerText = new TextView(context);
        headerUpdated = new TextView(context);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        texts.setPadding(pad, 0, 0, 0);
        texts.addView(headerText);
        texts.addView(headerUpdated);

        headerContent = new LinearLayout(context);
        headerContent.setGravity(Gravity.CENTER);
        headerContent.setPadding(pad, pad, pad, pad);
        headerContent.addView(headerProgress);
        headerContent.addView(texts);

        // The outer row wraps the content, whose height is what the pull changes.
        LinearLayout header = new LinearLayout(context);
        header.addView(headerContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);

        // Measured with the spinner and both text lines showing, the tallest the header gets.
        headerText.setText(R.string.pull_to_refresh_pull_label);
        headerContent.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        headerHeight = headerContent.getMeasuredHeight();
        headerUpdated.setVisibility(View.GONE);
        setState(STATE_PULL);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    /** Scrolls to the top, shows the refreshing header and calls the listener. */
    public void clickRefresh() {
        setSelection(0);
        startRefresh();
    }

    /**
     * Hides the header. A non-null text is shown as the last-update line the next time the header
     * appears.
     */
    public void onRefreshComplete(CharSequence lastUpdated) {
        if (lastUpdated != null) {
            headerUpdated.setText(lastUpdated);
            headerUpdated.setVisibility(View.VISIBLE);
        }
        setState(STATE_PULL);
        setHeaderVisibleHeight(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY == -1) {
                    lastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (state != STATE_REFRESHING && getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    setHeaderVisibleHeight((int) (getHeaderVisibleHeight() + deltaY / DRAG_RATIO));
                    setState(getHeaderVisibleHeight() > headerHeight ? STATE_RELEASE : STATE_PULL);
                    setSelection(0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (state == STATE_RELEASE) {
                    startRefresh();
                } else if (state == STATE_PULL && getHeaderVisibleHeight() > 0) {
                    setHeaderVisibleHeight(0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startRefresh() {
        setState(STATE_REFRESHING);
        setHeaderVisibleHeight(headerHeight);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    private void setState(int newState) {
        state = newState;
        headerProgress.setVisibility(newState == STATE_REFRESHING ? View.VISIBLE : View.GONE);
        if (newState == STATE_REFRESHING) {
            headerText.setText(R.string.pull_to_refresh_refreshing_label);
        } else if (newState == STATE_RELEASE) {
            headerText.setText(R.string.pull_to_refresh_release_label);
        } else {
            headerText.setText(R.string.pull_to_refresh_pull_label);
        }
    }

    private int getHeaderVisibleHeight() {
        return headerContent.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
        lp.height = Math.max(height, 0);
        headerContent.setLayoutParams(lp);
    }
}
