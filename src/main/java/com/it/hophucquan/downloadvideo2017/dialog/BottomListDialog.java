/*
 * Shows a caller's adapter as a list in a bottom sheet as wide as the screen. BottomListBuilder
 * creates the dialog up front and collects an adapter, a minimum height and an optional item-click
 * listener. build() inflates the list layout, routes row clicks to the listener with the dialog
 * and the row position, applies the cancel flags and sets the content view. onCreate then pins the
 * window to the bottom-left and stretches it to the screen width that MyApplication reports.
 */
package com.it.hophucquan.downloadvideo2017.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.it.hophucquan.downloadvideo2017.MyApplication;
import com.it.hophucquan.downloadvideo2017.R;

public class BottomListDialog extends Dialog {

    private Context context;

    /**
     * Protected, so code outside this package and its subclasses gets instances through
     * BottomListBuilder.
     */
    protected BottomListDialog(Context context) {
        super(context, R.style.BottomDialogStyle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.LEFT);

        // The width is set on the window attributes in onCreate, once the window exists. With
        // BOTTOM|LEFT gravity this makes the sheet span the bottom edge.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = MyApplication.getInstance().getScreenWidth();
        window.setAttributes(params);
    }

    public interface ItemClickListener {
        void onItemClick(Dialog dialog, int position);
    }

    public static class BottomListBuilder {
        private BottomListDialog dialog;

        private Context context;
        private BaseAdapter adapter;
        private ItemClickListener itemClickListener;
        private int minHeight;
        private DialogInterface.OnCancelListener cancelListener;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside;

        /**
         * Both cancel flags start true, so the built dialog closes on back or on an outside touch.
         * minHeight is in pixels, because setMinimumHeight takes pixels.
         */
        public BottomListBuilder(Context context, BaseAdapter adapter, int minHeight) {
            this.dialog = new BottomListDialog(context);
            this.context = context;
            this.adapter = adapter;
            this.minHeight = minHeight;
            canceledOnTouchOutside = true;
        }

        public BottomListBuilder setOnItemClickListener(ItemClickListener listener) {
            this.itemClickListener = listener;
            return this;
        }

        public BottomListDialog build() {
            // Each build() call inflates a fresh content view and applies it to the one dialog
            // created in the constructor.
            if (dialog != null) {
                View contentView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_buttom_list, null);
                contentView.setMinimumWidth(MyApplication.getInstance().getScreenWidth());
                contentView.setMinimumHeight(minHeight);
                ListView listView = (ListView) contentView.findViewById(R.id.listview);
                listView.setAdapter(adapter);
                // The row listener is installed only if setOnItemClickListener ran before build().
                // Setting one afterwards doesn't reach this dialog.
                if (itemClickListener != null) {
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                            itemClickListener.onItemClick(dialog, position);
                        }
                    });
                }

                if (cancelListener != null) {
                    dialog.setOnCancelListener(cancelListener);
                }

                dialog.setCancelable(cancelable);
                dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

                dialog.setContentView(contentView);

                return dialog;
            }

            return null;
        }
    }
}
