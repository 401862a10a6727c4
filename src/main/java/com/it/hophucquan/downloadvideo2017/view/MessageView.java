/*
 * Shows a short coloured message over the screen, using green by default or violet for errors, and
 * hides it again after a delay or when tapped. A Handler message with code 1 schedules the hide.
 * The showing flag keeps one message on screen at a time and links showMessage, the delayed hide
 * and the tap handler.
 */
package com.it.hophucquan.downloadvideo2017.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.it.hophucquan.downloadvideo2017.R;
import com.it.hophucquan.downloadvideo2017.util.DensityUtils;

/**
 * This display simple message on screen, green by default or violet when flagged as error
 */
public class MessageView extends RelativeLayout implements View.OnClickListener {

    /**
     * Created with no Looper argument, so it posts to the thread that constructs the view.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Message code 1 means hide the message; showMessage sends it and onClick cancels it.
            switch (msg.what) {
                case 1:
                    hideMessage();
                    break;
            }
        }
    };

    private Context context;
    private boolean showing = false;
    private int paddingDp = 14;
    private int textSizeDp = 12;
    /**
     * The display time is in milliseconds and is read when each message is shown, so setTime
     * affects only later messages.
     */
    private int displayTime = 2000;
    private TextView messageText;
    private Animation showAnimation;
    private Animation hideAnimation;

    public MessageView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public MessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        showAnimation = AnimationUtils.loadAnimation(context, R.anim.alpha_message_show);
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.alpha_message_hide);

        setClickable(true);
        setOnClickListener(this);

        messageText = new TextView(context);
        messageText.setTextColor(context.getResources().getColor(R.color.white));
        // Turns the dp size into pixels, then into sp, because setTextSize treats its argument as
        // sp. For example, 12 dp gives the same on-screen size as a 12 dp dimension.
        messageText.setTextSize(DensityUtils.pxToSp(context, DensityUtils.dpToPx(context, textSizeDp)));
        messageText.setPadding(
                DensityUtils.dpToPx(context, paddingDp),
                DensityUtils.dpToPx(context, paddingDp),
                DensityUtils.dpToPx(context, paddingDp),
                DensityUtils.dpToPx(context, paddingDp));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        messageText.setLayoutParams(params);
        messageText.setGravity(Gravity.CENTER);

        addView(messageText);

        // Starts INVISIBLE rather than GONE, so the view keeps its place in the layout.
        setVisibility(View.INVISIBLE);
    }

    private void hideMessage() {
        startAnimation(hideAnimation);
        setVisibility(View.INVISIBLE);
        showing = false;
    }

    public void showMessage(String message) {
        showMessage(message, false);
    }

    public void showMessage(String message, boolean isError) {
        // A call made while a message is showing is dropped rather than queued.
        if (!showing) {
            showing = true;

            if (isError) {
                setBackgroundColor(context.getResources().getColor(R.color.Message_Violet));
            } else {
                setBackgroundColor(context.getResources().getColor(R.color.Message_Green));
            }
            messageText.setText(message);
            setVisibility(View.VISIBLE);
            startAnimation(showAnimation);
            // Schedules the hide after displayTime ms, which is 2000 by default.
            handler.sendEmptyMessageDelayed(1, displayTime);
        }
    }

    /**
     * If user tap while the message is showing, we hide it
     */
    @Override
    public void onClick(View view) {
        if (showing) {
            // Removing the pending code-1 message stops the delayed hide from running again after
            // this manual hide.
            handler.removeMessages(1);
            hideMessage();
        }
    }

    /**
     * A one-argument overload that applies the same dp padding on all four sides of the text, not
     * the view's own padding.
     */
    public void setPadding(int padding) {
        messageText.setPadding(DensityUtils.dpToPx(context, padding),
                DensityUtils.dpToPx(context, padding),
                DensityUtils.dpToPx(context, padding),
                DensityUtils.dpToPx(context, padding));
    }

    public void setTextSize(int textSize) {
        messageText.setTextSize(
                DensityUtils.pxToSp(
                        context,
                        DensityUtils.dpToPx(context, textSize)));
    }

    public void setTime(int time) {
        this.displayTime = time;
    }

}
