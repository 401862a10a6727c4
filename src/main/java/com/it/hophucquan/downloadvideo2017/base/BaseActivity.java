package com.it.hophucquan.downloadvideo2017.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Window;

/**
 * Các Activity nên kế thừa class này
 *
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * Thực hiện ánh xạ Id cho View
     */
    protected abstract void initView();

    /**
     * Khởi tạo dữ liệu, gọi trước super.onCreate
     */
    protected void initData() {}

    /**
     * Gắn các sự kiện cho View
     */
    protected abstract void initListeners();

    /**
     * Việc cần làm sau initListeners
     */
    protected void initExtra() {}

    /**
     * Việc cần làm sau initExtra
     */
    protected void afterInit() {}

    /**
     * Có chặn sự kiện Back hay không
     * @return true: bắt và xử lý riêng, false: bỏ qua
     */
    protected boolean interceptBack() {
        return false;
    }

    /**
     * initData runs before super.onCreate, so it must not touch views or anything the framework
     * sets up during onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initData();
        super.onCreate(savedInstanceState);
        // This must come before any content view is set, and initView and the later hooks all run
        // after it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
        initListeners();
        initExtra();
        afterInit();
    }

    /**
     * Only the Back key is caught, and only when interceptBack returns true. The event is then
     * consumed and the default handling is skipped.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && interceptBack()){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
