/*
 * Adds a load-more footer to the pull-to-refresh list. Touch moves at the bottom of the list grow
 * the footer's bottom padding by half the finger travel. Letting go past loadThreshold, or tapping
 * the footer, calls startLoadMore, which shows the spinner and calls onLoadMore. loadingMore then
 * blocks further loads until stopLoadMore resets the footer. Refresh goes through the parent's
 * OnRefreshListener, which setXListViewListener fills with a call to the listener's onRefresh.
 * Both this class's and the parent's touch handling run on every event.
 */
package com.melsatra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsatra.dorel.safety1.R;

/**
 * Pull-to-refresh list that also loads more rows: once enabled, a footer under the last row
 * starts a load when tapped or when the list is pulled up past it. The listener's onRefresh and
 * onLoadMore are answered by stopRefresh and stopLoadMore. Loading more is offered only while the
 * list has rows, since a next page follows the last row.
 */
public class PullListView extends PullToRefreshListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** The footer grows by half the finger movement. */
    private static final float DRAG_RATIO = 2f;

    private LinearLayout footerContent;
    private ProgressBar footerProgress;
    private TextView footerText;
    /** Pull-up distance that starts a load when let go. */
    private int loadThreshold;
    private boolean pullLoadEnable;
    private boolean loadingMore;
    private float lastY = -1;
    private IXListViewListener listViewListener;

    public PullListView(Context context) {
        super(context);
        initFooter(context);
    }

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFooter(context);
    }

    private void initFooter(Context context) {
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        // Example: at density 2, pad is 20 px, so the footer must be pulled more than 100 px,
        // which is 200 px of finger travel.
        loadThreshold = 5 * pad;

        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerProgress.setVisibility(View.GONE);
        footerText = new TextView(context);
        footerText.setPadding(pad, 0, 0, 0);
        footerText.setText(R.string.pull_list_footer_more_str);

        footerContent = new LinearLayout(context);
        footerContent.setGravity(Gravity.CENTER);
        footerContent.setPadding(pad, pad, pad, pad);
        footerContent.addView(footerProgress);
        footerContent.addView(footerText);
        footerContent.setVisibility(View.GONE);
        footerContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });

        LinearLayout footer = new LinearLayout(context);
        footer.addView(footerContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The outer row stays in the list while footerContent is hidden, so it counts in
        // getFooterViewsCount.
        addFooterView(footer, null, false);
    }

    /** Shows or hides the load-more footer. */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setXListViewListener(final IXListViewListener listener) {
        listViewListener = listener;
        // Calling setOnRefreshListener after this replaces the wrapper and cuts off the listener's
        // onRefresh.
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
    }

    /** Hides the refresh header. */
    public void stopRefresh() {
        // Passing null leaves the last-update line as it was.
        onRefreshComplete(null);
    }

    /** Puts the footer back into its "load more" state. */
    public void stopLoadMore() {
        loadingMore = false;
        footerProgress.setVisibility(View.GONE);
        footerText.setText(R.string.pull_list_footer_more_str);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // -1 means no start point; the first move then only records it, giving a delta of
                // 0.
                if (lastY == -1) {
                    lastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Pulls only while the last position is visible and the footer is already pulled
                // or the finger moves up. Example: finger up 30 px gives deltaY -30, so the pull
                // grows by 15 px.
                if (pullLoadEnable && !loadingMore && getLastVisiblePosition() == getCount() - 1
                        && (footerPull() > 0 || deltaY < 0)) {
                    setFooterPull((int) (footerPull() - deltaY / DRAG_RATIO));
                    footerText.setText(footerPull() > loadThreshold
                            ? R.string.pull_list_footer_release_str : R.string.pull_list_footer_more_str);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                // The decision is taken before the pull is reset, because footerPull reads 0 after
                // setFooterPull(0).
                if (footerPull() > 0) {
                    boolean load = footerPull() > loadThreshold;
                    setFooterPull(0);
                    if (load) {
                        startLoadMore();
                    } else {
                        footerText.setText(R.string.pull_list_footer_more_str);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startLoadMore() {
        // Stops a tap and a pull from both starting a load.
        if (loadingMore) {
            return;
        }
        // Subtracting header and footer views gives the adapter's row count; with no rows there is
        // nothing to load after.
        if (getCount() - getHeaderViewsCount() - getFooterViewsCount() <= 0) {
            footerText.setText(R.string.pull_list_footer_more_str);
            return;
        }
        loadingMore = true;
        footerProgress.setVisibility(View.VISIBLE);
        footerText.setText(R.string.pd_message_loading_str);
        if (listViewListener != null) {
            listViewListener.onLoadMore();
        }
    }

    /** How far the footer is pulled up, kept as extra bottom padding. */
    private int footerPull() {
        // The top padding stays at pad, so with no pull both paddings are equal and the result is
        // 0.
        return footerContent.getPaddingBottom() - footerContent.getPaddingTop();
    }

    private void setFooterPull(int pull) {
        footerContent.setPadding(footerContent.getPaddingLeft(), footerContent.getPaddingTop(),
                footerContent.getPaddingRight(), footerContent.getPaddingTop() + Math.max(pull, 0));
    }
}
