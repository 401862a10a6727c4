/*
 * Gives fragments the shared title bar views (back button, title text, action image), looked up in
 * the fragment's own inflated root view.
 */
package com.it.hophucquan.downloadvideo2017.base;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.it.hophucquan.downloadvideo2017.R;

public abstract class BaseTitleFragment extends BaseFragment {

    protected ImageButton titleBack;
    protected TextView titleText;
    protected ImageView titleActionImage;

    /**
     * Call from initView or later: findView reads rootView, which onCreateView sets just before
     * calling initView.
     */
    protected void initTitle() {
        titleBack = (ImageButton) findView(R.id.title_back);
        titleText = (TextView) findView(R.id.title_text);
        titleActionImage = (ImageView) findView(R.id.title_action);
    }
}
