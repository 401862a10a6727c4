/*
 * Draws a drawable divider between the items of a linear RecyclerView. getItemOffsets reserves
 * space before each item except the first, and onDrawOver paints the drawable into that space
 * after the children are drawn. orientation starts as VERTICAL and nothing shown changes it, so
 * only the vertical branches run. A null drawable turns off both the offsets and the drawing.
 */
package com.it.hophucquan.downloadvideo2017.widget.recycler;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;
    private int orientation = LinearLayoutManager.VERTICAL;

    public DividerItemDecoration(Drawable divider) {
        this.divider = divider;
    }

    /**
     * 设置Item的偏移
     *
     * @param rect   Offsets
     * @param view   item对应的View
     * @param parent recyclerView
     * @param state  State
     */
    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        // Position 0, and a view with no adapter position (-1), gets no offset, so gaps appear
        // only between items.
        if (parent.getChildLayoutPosition(view) < 1) {
            return;
        }
        if (orientation == LinearLayoutManager.VERTICAL) {
            // The gap equals the drawable's intrinsic height, so a 2 px drawable pushes each later
            // row down 2 px.
            rect.top = divider.getIntrinsicHeight();
        } else if (orientation == LinearLayoutManager.HORIZONTAL) {
            rect.left = divider.getIntrinsicWidth();
        }

    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int childCount = parent.getChildCount();
        if (orientation == LinearLayoutManager.VERTICAL) {
            final int right = parent.getWidth();
            for (int i = 0; i < childCount; i++) {
                View view = parent.getChildAt(i);
                // Skipped for the same positions that got no offset, so every divider lands in
                // reserved space.
                if (parent.getChildLayoutPosition(view) < 1) {
                    continue;
                }
                // Both edges are measured from the item's top less its top margin, and the divider
                // fills the intrinsic height above that line. With a view top of 120, no margin
                // and a 2 px drawable, the bounds run from 118 to 120.
                final int top = view.getTop() - ((RecyclerView.LayoutParams) view.getLayoutParams()).topMargin;
                final int bottom = top;
                // The left edge adds the parent's and the item's left padding, and the right edge
                // is the parent's full width.
                divider.setBounds(parent.getPaddingLeft() + view.getPaddingLeft(), top - divider.getIntrinsicHeight(), right, bottom);
                divider.draw(c);
            }
        } else if (orientation == LinearLayoutManager.HORIZONTAL) {
            for (int i = 0; i < childCount; i++) {
                View view = parent.getChildAt(i);
                if (parent.getChildLayoutPosition(view) < 1) {
                    continue;
                }
                final int left = view.getLeft() - ((RecyclerView.LayoutParams) view.getLayoutParams()).leftMargin;
                final int right = left;
                // Mirrors the vertical case on the x axis: the divider sits in the intrinsic-width
                // gap just left of each item.
                divider.setBounds(right - divider.getIntrinsicWidth(), parent.getPaddingTop() + view.getPaddingTop(), left, view.getHeight() + parent.getPaddingTop());
                divider.draw(c);
            }
        }
    }
}
