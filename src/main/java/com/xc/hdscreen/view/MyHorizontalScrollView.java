/*
 * Watches touches in dispatchTouchEvent and scroll offsets in onScrollChanged, and passes both to
 * edges, which compares the scroll offset with the width of the first child. atLeft and atRight
 * hold the last ends reported, so ordinary scrolling reports only changes, while lifting a finger
 * reports both ends again. Nothing is reported until a listener is set.
 */
package com.xc.hdscreen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll row that tells its listener when a touch starts (onScrollUp) and ends
 * (onScrollDown), and when the row reaches or leaves either end.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {
    private IScrollStateListener listener;
    private boolean touching;
    /**
     * The starting values suppose the row opens at its left end with content wider than the view;
     * if not, the first check reports the difference.
     */
    private boolean atLeft = true;
    private boolean atRight;

    public interface IScrollStateListener {
        void onScrollMostRight();

        void onScrollMostLeft();

        void onScrollFromMostLeft();

        void onScrollFromMostRight();

        void onScrollDown();

        void onScrollUp();
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollStateListener(IScrollStateListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (listener != null) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                touching = true;
                // A touch start fires onScrollUp and turns off edge reports for the rest of the
                // drag.
                listener.onScrollUp();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touching = false;
                listener.onScrollDown();
                // With all set, both ends are reported on release even if nothing changed, so the
                // listener is back in step after the drag.
                edges(true);
            }
        }
        // The event always reaches HorizontalScrollView, so the listener never stops the row from
        // scrolling.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Edges are skipped while a finger is down; a fling after release or a scroll made in code
        // reports only changes.
        if (!touching) {
            edges(false);
        }
    }

    /** Reports the ends the row is at; only the changes unless all is set. */
    private void edges(boolean all) {
        if (listener == null) {
            return;
        }
        boolean left = getScrollX() <= 0;
        // With no child there is nothing to scroll, so the row counts as at its right end; width
        // 300, child 800 and scrollX 500 give 800 >= 800, the right end.
        boolean right = getChildCount() == 0 || getScrollX() + getWidth() >= getChildAt(0).getWidth();
        if (all || left != atLeft) {
            if (left) {
                listener.onScrollMostLeft();
            } else {
                listener.onScrollFromMostLeft();
            }
        }
        if (all || right != atRight) {
            if (right) {
                listener.onScrollMostRight();
            } else {
                listener.onScrollFromMostRight();
            }
        }
        // Stored after every check, including a forced one, so the next change is measured from
        // what was last reported.
        atLeft = left;
        atRight = right;
    }
}
