/* Stand-in for BaseRecyclerViewAdapterHelper (package com.chad.library.adapter.base), which is not
 * available here: a RecyclerView adapter that inflates one row layout per item. Only the members
 * the app calls. */
package com.chad.library.adapter.base.listener;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Reports a tap on a row of a RecyclerView whose adapter is a BaseQuickAdapter. Attach it with
 * RecyclerView.addOnItemTouchListener. It only watches touches; it never consumes them, so the
 * rows' own click listeners still work.
 */
public abstract class OnItemClickListener implements RecyclerView.OnItemTouchListener {
    private GestureDetector gestureDetector;
    private RecyclerView recyclerView;

    /** Called on a single tap with the row's root view and its adapter position. */
    public abstract void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (gestureDetector == null || recyclerView != rv) {
            recyclerView = rv;
            gestureDetector = new GestureDetector(rv.getContext(),
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapUp(MotionEvent event) {
                            onTap(event);
                            return false;
                        }
                    });
        }
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private void onTap(MotionEvent event) {
        View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
        if (child == null) {
            return;
        }
        int position = recyclerView.getChildAdapterPosition(child);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (position != RecyclerView.NO_POSITION && adapter instanceof BaseQuickAdapter) {
            onSimpleItemClick((BaseQuickAdapter) adapter, child, position);
        }
    }
}
