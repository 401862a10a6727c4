/* Stand-in for BaseRecyclerViewAdapterHelper (package com.chad.library.adapter.base), which is not
 * available here: a RecyclerView adapter that inflates one row layout per item. Only the members
 * the app calls. */
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/** Holds one row of a BaseQuickAdapter. */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View view) {
        super(view);
    }

    /** Sets the text of the TextView with this id inside the row. */
    public BaseViewHolder setText(int viewId, CharSequence value) {
        // Looks the view up on every call, whereas the library caches views by id.
        TextView view = (TextView) itemView.findViewById(viewId);
        view.setText(value);
        return this;
    }

    /** The row's root view. */
    public View getConvertView() {
        return itemView;
    }
}
