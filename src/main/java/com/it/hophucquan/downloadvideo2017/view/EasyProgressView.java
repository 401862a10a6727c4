/*
 * An overlay for content that is still loading. It holds a rotating spinner, a tap-to-retry image
 * and text, and an empty-data message, all hidden at first. showLoading reveals only the spinner,
 * while hideLoading hides every child and the overlay itself.
 */
package com.it.hophucquan.downloadvideo2017.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.it.hophucquan.downloadvideo2017.R;
import com.it.hophucquan.downloadvideo2017.util.DensityUtils;
import com.it.hophucquan.downloadvideo2017.util.StringUtils;

/**
 * The processing view will only be displayed when some content hasn't finished loading,
 * it will hide after that
 *
 */
public class EasyProgressView extends RelativeLayout {
    private boolean loading = true;
    private String emptyPrompt;
    private ImageView loadingView;
    private LinearLayout contentLayout;
    private TextView emptyText;

    private Animation rotateAnimation;

    public EasyProgressView(Context context) {
        super(context);
        initViews(context);
    }

    public EasyProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads the first attribute of the EasyProgressView styleable as the empty-data text;
        // initViews supplies a string resource when it is absent or empty.
        TypedArray array = context.obtainStyledAttributes(
                attrs,
                R.styleable.EasyProgressView);

        emptyPrompt = array.getString(0);
        array.recycle();

        // initViews runs after the attribute is read, because it checks emptyPrompt.
        initViews(context);
    }

    private void initViews(Context context) {
        if (StringUtils.isEmpty(emptyPrompt)) {
            emptyPrompt = context.getString(R.string.sorry_no_data_for_the_time_being); // 抱歉，暂时还没有数据。
        }

        rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate);
        // A linear interpolator keeps the spinner turning at a constant speed.
        rotateAnimation.setInterpolator(new LinearInterpolator());

        setBackgroundColor(context.getResources().getColor(R.color.white));
        // Being clickable lets the overlay take touches, so views underneath it do not react.
        setClickable(true);

        RelativeLayout.LayoutParams centerParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        centerParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        //init loading view
        loadingView = new ImageView(context);
        loadingView.setLayoutParams(centerParams);
        loadingView.setImageResource(R.drawable.img_refresh);
        loadingView.setVisibility(View.GONE);

        //init content view
        contentLayout = new LinearLayout(context);
        contentLayout.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER);
        contentLayout.setVisibility(View.GONE);

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.img_failed);
        imageView.setLayoutParams(centerParams);

        TextView textView = new TextView(context);
        textView.setLayoutParams(centerParams);
        textView.setText(R.string.failed_to_load_and_click_retry); //加载失败，点击重试
        textView.setTextColor(context.getResources().getColor(R.color.Gray6));
        // spToPx already returns pixels, so the size is set in PX units to avoid scaling it twice.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.spToPx(context, 13.0F));
        textView.setPadding(0, DensityUtils.dpToPx(context, 8.0F), 0, 0);

        contentLayout.addView(imageView);
        contentLayout.addView(textView);

        //init empty view
        emptyText = new TextView(context);
        emptyText.setLayoutParams(centerParams);
        emptyText.setText(emptyPrompt);
        emptyText.setTextColor(context.getResources().getColor(R.color.Gray6));
        emptyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.spToPx(context, 14.0F));
        emptyText.setVisibility(View.GONE);

        //add to screen
        addView(emptyText);
        addView(contentLayout);
        addView(loadingView);
    }

    public void showLoading() {
        // Does nothing unless the overlay is visible. After hideLoading has set it to GONE, the
        // caller must make it visible again before the spinner can show.
        if (getVisibility() == View.VISIBLE) {
            loading = true;
            emptyText.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.startAnimation(rotateAnimation);
        }
    }

    public void hideLoading() {
        loading = false;
        emptyText.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        // The animation is cleared before hiding, so the spinner stops instead of running while
        // invisible.
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);
        setVisibility(View.GONE);
    }

    public void setEmptyPrompt(String emptyPrompt) {
        // Updates only the text; it does not change which child is shown.
        emptyText.setText(emptyPrompt);
    }

    public void setReLoadingListener(OnClickListener reLoadingListener) {
        // The listener is attached to the retry image-and-text container, so taps on it run the
        // reload.
        contentLayout.setOnClickListener(reLoadingListener);
    }
}
