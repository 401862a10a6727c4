/*
 * Caches findViewById lookups for a view in a SparseArray stored as that view's tag.
 */
package com.it.hophucquan.downloadvideo2017.util;

import android.util.SparseArray;
import android.view.View;

/**
 * Caches findViewById results in the tag of the given view
 */
public class ViewFinder {
    public static <T extends View> T findCachedView(View view, int id) {
        // The tag must be unset or hold a cache created here; any other tag object makes this cast
        // fail.
        SparseArray<View> viewList = (SparseArray<View>) view.getTag();
        if (viewList == null) {
            viewList = new SparseArray<>();
            view.setTag(viewList);
        }
        View target = viewList.get(id);
        // A null lookup result is stored but still reads as null, so ids that are not found are
        // searched again on each call.
        if (target == null) {
            target = view.findViewById(id);
            viewList.put(id, target);
        }

        return (T) target;
    }
}
