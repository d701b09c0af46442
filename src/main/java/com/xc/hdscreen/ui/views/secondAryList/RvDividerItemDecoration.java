/*
 * Reads the theme's listDivider drawable once and uses its intrinsic size both to reserve space
 * after each item and to draw into that space. getItemOffsets and onDraw must agree: the offset is
 * the drawable's height for vertical lists and its width for horizontal ones, and onDraw places it
 * at the child's bottom or right edge. When the theme has no divider, nothing is reserved or
 * drawn.
 */
package com.xc.hdscreen.ui.views.secondAryList;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider after each item: below it for a vertical list (orientation 1),
 * to its right for a horizontal one (0).
 */
public class RvDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final boolean vertical;

    public RvDividerItemDecoration(Context context, int orientation) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        // Returns the array to the framework once the drawable is read; the array must not be used
        // after this.
        a.recycle();
        // Any orientation value other than RecyclerView.VERTICAL is treated as horizontal.
        vertical = orientation == RecyclerView.VERTICAL;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (divider != null) {
            outRect.set(0, 0, vertical ? 0 : divider.getIntrinsicWidth(), vertical ? divider.getIntrinsicHeight() : 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (vertical) {
                int top = child.getBottom();
                divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + divider.getIntrinsicHeight());
            } else {
                int left = child.getRight();
                divider.setBounds(left, parent.getPaddingTop(), left + divider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }
}
