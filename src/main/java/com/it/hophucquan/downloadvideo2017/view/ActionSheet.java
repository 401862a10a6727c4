/*
 * Builds a bottom-anchored dialog that lists tappable text items above a cancel button. Callers
 * call build first, because it inflates the layout and creates the dialog that setTitle,
 * setCancelable, setCanceledOnTouchOutside and showAction all use. Items collected by addItem are
 * turned into views only when showAction runs.
 */
package com.it.hophucquan.downloadvideo2017.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.it.hophucquan.downloadvideo2017.R;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Action Sheet will come from the bottom and show option on page
 */
public class ActionSheet {
    private Context context;
    private Dialog dialog;
    private TextView titleView;
    private TextView cancelButton;
    private ScrollView scrollView;
    private LinearLayout itemContainer;
    private boolean hasTitle = false;
    /**
     * Created lazily by the first addItem; it stays null if no item is ever added.
     */
    private List<SheetItem> items;
    private Display display;

    public ActionSheet(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Add content view to action sheet
     */
    private void addItemViews() {
        // With no items, only the title and the cancel button are shown.
        if (items != null && items.size() > 0) {
            int size = items.size();

            // 7项及以上可以滑动，所以设置高度为屏幕高度的一半
            if (size >= 7) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                params.height = display.getHeight() / 2;
                scrollView.setLayoutParams(params);
            }

            // The loop runs from 1 to size, so item index i - 1 is used both for lookup and for
            // the position given to the listener.
            for (int i = 1; i <= size; i++) {
                SheetItem sheetItem = items.get(i - 1);
                String text = sheetItem.text;
                SheetItemColor itemColor = sheetItem.color;
                final OnItemClickListener listener = sheetItem.listener;

                TextView textView = new TextView(context);
                textView.setText(text);
                textView.setTextSize(15);
                textView.setGravity(Gravity.CENTER);
                textView.setBackgroundColor(context.getResources().getColor(R.color.white));

                // set color
                if (itemColor == null) {
                    // using default color blue
                    textView.setTextColor(Color.parseColor(SheetItemColor.Blue.getHexValue()));
                } else {
                    textView.setTextColor(Color.parseColor(itemColor.getHexValue()));
                }

                // set frame size
                float scale = context.getResources().getDisplayMetrics().density;
                // Converts 50 dp to pixels and rounds to nearest: density 2.0 gives 100.5, which
                // becomes 100 px; density 1.5 gives 75.5, which becomes 75 px.
                int height = (int) (50 * scale + 0.5f);
                textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));

                // we store each item in item container
                final int position = i - 1;
                textView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the listener runs, and the listener
                        // receives the zero-based index of the item in the order it was added.
                        dialog.dismiss();
                        listener.onItemClick(position);
                    }
                });

                itemContainer.addView(textView);
            }
        }
    }

    /**
     * Inflate the action sheet layout and create its dialog
     */
    public ActionSheet build() {
        // Use inflate to get layout, this would be usually used to get dialog
        View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
        // The minimum width equals the display width, so the sheet spans the full screen.
        view.setMinimumWidth(display.getWidth());

        scrollView = (ScrollView) view.findViewById(R.id.sLayout_content);
        itemContainer = (LinearLayout) view.findViewById(R.id.lLayout_content);
        titleView = (TextView) view.findViewById(R.id.txt_title);
        cancelButton = (TextView) view.findViewById(R.id.txt_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Anchors the window at the bottom-left corner with zero offsets, so the sheet rises from
        // the screen's bottom edge.
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.x = 0;
        params.y = 0;
        dialogWindow.setAttributes(params);

        return this;
    }

    /**
     * Show the title with the given text
     */
    public ActionSheet setTitle(String title) {
        // titleView exists only after build, so setTitle must be called after it.
        hasTitle = true;
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
        return this;
    }

    /**
     * set action item in this dialog
     */
    public ActionSheet addItem(
            String text,
            SheetItemColor color,
            OnItemClickListener listener
    ) {
        if (items == null)
            items = new ArrayList<>();

        items.add(new SheetItem(text, color, listener));
        return this;
    }

    public ActionSheet setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    /**
     * set whether touching outside the dialog dismisses it
     */
    public ActionSheet setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return this;
    }

    public void showAction() {
        // Clearing the container first lets showAction be called again without adding each item
        // twice.
        itemContainer.removeAllViews();
        addItemViews();
        dialog.show();
    }

    public enum SheetItemColor {
        /**
         * Blue is the default used for items added with a null color.
         */
        GRAY("#333333"), Blue("#037BFF"), Red("#ff7979");

        private String hexValue;

        SheetItemColor(String hexValue) {
            this.hexValue = hexValue;
        }

        public String getHexValue() {
            return hexValue;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int which);
    }

    public class SheetItem {
        String text;
        SheetItemColor color;
        OnItemClickListener listener;

        public SheetItem(String text, SheetItemColor color, OnItemClickListener listener) {
            this.text = text;
            this.color = color;
            this.listener = listener;
        }
    }

}
