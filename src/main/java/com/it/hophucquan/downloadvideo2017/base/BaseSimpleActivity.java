package com.it.hophucquan.downloadvideo2017.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.it.hophucquan.downloadvideo2017.MyApplication;
import com.it.hophucquan.downloadvideo2017.R;

public abstract class BaseSimpleActivity extends BaseAppCompatActivity {

    protected Context context;
    protected Activity activity;

    protected boolean animEnabled = true;
    protected int screenWidth;
    protected int screenHeight;

    /**
     * Gọi đến Activity mới có hiệu ứng
     * @param intent      Intent chứa thông tin cần gửi
     * @param requestCode Request Code
     * @param needAnim    true: có hiệu ứng, false: không có
     */
    public void startActivityWithResultAnim(Intent intent, int requestCode, boolean needAnim) {
        // This calls super directly, because the startActivityForResult override below routes back
        // here and would recurse.
        super.startActivityForResult(intent, requestCode);
        if (needAnim) {
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    /**
     * Gọi Activity mới và có hiệu ứng
     * @param intent   Intent chứa thông tin cần gửi
     * @param needAnim true: có hiệu ứng, false: không có
     */
    public void startActivityWithAnim(Intent intent, boolean needAnim) {
        super.startActivityForResult(intent, -1);
        if (needAnim) {
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    /**
     * Thực hiện đóng Activity có hiệu ứng
     * @param needAnim true: có hiệu ứng, false: không có
     */
    public void finishWithAnim(boolean needAnim) {
        // This calls super.finish, because finish() in this class delegates back to this method.
        super.finish();
        if (needAnim) {
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }

    /**
     * Every finish plays the reverse slide. Call finishWithAnim(false) to skip it.
     */
    @Override
    public void finish() {
        finishWithAnim(true);
    }

    /**
     * preInit runs before super.onCreate, so context, activity and the screen size are ready for
     * initView and every later hook.
     */
    @Override
    protected void preInit() {
        super.preInit();
        context = this;
        activity = this;
        screenWidth = MyApplication.getInstance().getScreenWidth();
        screenHeight = MyApplication.getInstance().getScreenHeight();
    }

    /**
     * The portrait lock is requested only after all init hooks have run inside super.onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Every plain start slides right-to-left. Call startActivityWithAnim(intent, false) to skip
     * the slide.
     */
    @Override
    public void startActivity(Intent intent) {
        startActivityWithAnim(intent, true);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        startActivityWithResultAnim(intent, requestCode, true);
    }
}
