/*
 * Adds pull-to-refresh and load-more to a ListView by watching touches and scroll state, without
 * drawing any header. A press is armed only when the first row is at the top, and releasing it
 * more than 80dp lower calls the refresh listener. The footer's click, and an idle scroll ending
 * on the last position, call the more listener. Either listener may be null, and then its gesture
 * does nothing.
 */
package com.xc.hdscreen.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ru.carcam.R;

/**
 * A ListView that asks its listeners for a refresh when it is pulled down from the top and for more
 * rows when its "load more" footer is tapped, or, with setDoMoreWhenBottom(true), when it is
 * scrolled to the bottom.
 */
public class DynamicListView extends ListView implements View.OnClickListener, AbsListView.OnScrollListener {

    public interface DynamicListViewListener {
        /**
         * @param isRefresh true for a refresh, false for more rows
         * @return whether the listener took the request
         */
        boolean onRefreshOrMore(DynamicListView dynamicListView, boolean isRefresh);
    }

    private DynamicListViewListener onRefreshListener;
    private DynamicListViewListener onMoreListener;
    private boolean doMoreWhenBottom = true;
    /**
     * 80dp in pixels. It is the pull threshold, and divided by 5 it gives the footer's 16dp
     * vertical padding.
     */
    private final int pullDistance;
    /**
     * Y of the armed press, or -1 when the press began away from the top; it is reset on every
     * release.
     */
    private float downY = -1;

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        TextView footer = new TextView(context);
        footer.setId(R.id.dynamic_list_more);
        footer.setText(R.string.load_more);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, pullDistance / 5, 0, pullDistance / 5);
        footer.setOnClickListener(this);
        // Added with isSelectable false, so the list does not select it as a row; taps reach
        // onClick through the footer's own listener.
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    public void setOnRefreshListener(DynamicListViewListener listener) {
        onRefreshListener = listener;
    }

    public void setOnMoreListener(DynamicListViewListener listener) {
        onMoreListener = listener;
    }

    public void setDoMoreWhenBottom(boolean doMoreWhenBottom) {
        this.doMoreWhenBottom = doMoreWhenBottom;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                boolean atTop = getFirstVisiblePosition() == 0
                        && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
                downY = atTop ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                if (downY >= 0 && ev.getY() - downY > pullDistance && onRefreshListener != null) {
                    onRefreshListener.onRefreshOrMore(this, true);
                }
                downY = -1;
                break;
            default:
                break;
        }
        // The event always reaches the ListView too, so pulling still scrolls the list normally.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        if (onMoreListener != null) {
            onMoreListener.onRefreshOrMore(this, false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (doMoreWhenBottom && scrollState == SCROLL_STATE_IDLE && onMoreListener != null
                && getLastVisiblePosition() == getCount() - 1 && getCount() > 1) {
            onMoreListener.onRefreshOrMore(this, false);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
