package com.it.hophucquan.downloadvideo2017.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.it.hophucquan.downloadvideo2017.MyApplication;
import com.it.hophucquan.downloadvideo2017.R;
import com.it.hophucquan.downloadvideo2017.util.DownloadRegistry;

/**
 * Base for title-bar screens. It locks the screen to portrait, slides on every start and finish,
 * and can register with DownloadRegistry for the activity's lifetime.
 */
public abstract class BaseTitleActivity extends BaseActivity {

    protected boolean needRegister = true;  // Có đăng ký với DownloadRegistry hay không
    protected Context context;
    protected Activity activity;

    // Màn hình rộng/cao
    protected int screenWidth;
    protected int screenHeight;

    protected ImageButton titleBack;
    protected TextView titleText;
    protected ImageView titleActionLeft;
    protected ImageView titleActionImage;
    protected TextView titleActionText;

    /**
     * Gọi Activity khác có hiệu ứng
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
        // Activity.startActivity goes through the startActivityForResult override below, which
        // always slides, so this starts it as super.startActivityForResult with no result.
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
        // This calls super.finish, because finish() in this class delegates to this method and
        // would loop.
        super.finish();
        if (needAnim) {
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }

    /**
     * Every finish plays the reverse slide. Call finishWithAnim(false) to close without it.
     */
    @Override
    public void finish() {
        finishWithAnim(true);
    }

    /**
     * This runs before super.onCreate (see BaseActivity), so it only fills plain fields. The
     * screen size is read from MyApplication.
     */
    @Override
    protected void initData() {
        super.initData();
        context = this;
        activity = this;
        screenWidth = MyApplication.getInstance().getScreenWidth();
        screenHeight = MyApplication.getInstance().getScreenHeight();
    }

    /**
     * Khởi tạo Title Bar, những View cần thiết khi chỉ có chữ
     */
    protected void initTitleBarText() {
        titleBack = (ImageButton) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_text);
        titleActionLeft = (ImageView) findViewById(R.id.title_action_left);
        titleActionText = (TextView) findViewById(R.id.title_action);
    }

    /**
     * Khởi tạo Title Bar, những View cần thiết khi có hình ảnh
     */
    protected void initTitleBarImage() {
        titleBack = (ImageButton) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_text);
        titleActionLeft = (ImageView) findViewById(R.id.title_action_left);
        titleActionImage = (ImageView) findViewById(R.id.title_action);
    }

    /**
     * needRegister is read here and again in onDestroy. Change it only before this point, for
     * example in initData, so addActivity and removeActivity stay paired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (needRegister) {
            DownloadRegistry.getInstance().addActivity(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (needRegister) {
            DownloadRegistry.getInstance().removeActivity(this);
        }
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
     * Every plain start goes through the animated path.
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
