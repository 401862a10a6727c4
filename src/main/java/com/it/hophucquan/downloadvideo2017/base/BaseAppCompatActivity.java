package com.it.hophucquan.downloadvideo2017.base;

import android.os.Bundle;
import android.view.KeyEvent;

public abstract class BaseAppCompatActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * Thực hiện ánh xạ id cho View
     */
    protected abstract void initView();

    /**
     * Các việc cần làm cho khởi tạo View
     */
    protected abstract void initData();

    /**
     * Gắn các sự kiện cho View
     */
    protected void initListeners() {}

    /**
     * Việc cần làm trước khi tạo View
     */
    protected void preInit() {}

    /**
     * Việc cần làm sau khi khởi tạo View và sự kiện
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
     * preInit runs before super.onCreate. The other hooks run after it in this order, so initData
     * can use the views bound in initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        preInit();
        super.onCreate(savedInstanceState);
        initView();
        initData();
        initListeners();
        afterInit();
    }

    /**
     * Back is consumed only when interceptBack returns true. Every other key goes to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && interceptBack()){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
