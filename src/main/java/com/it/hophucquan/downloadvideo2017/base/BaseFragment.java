package com.it.hophucquan.downloadvideo2017.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Các Fragment nên kế thừa class này
 *
 */

public abstract class BaseFragment extends Fragment {

    protected View rootView;        // View gốc của Fragment
    protected int layoutId;         // ID view gốc
    protected FragmentActivity activity;  // Tham chiếu đến Activity
    protected Context context;

    /**
     * Thực hiện ánh xạ id cho View
     */
    protected abstract void initView();

    /**
     * Call this before onCreateView runs, because the inflate there uses whatever value layoutId
     * holds at that moment.
     */
    protected void setLayoutId(int id) {
        layoutId = id;
    }

    /**
     * This works only after onCreateView has inflated rootView. Earlier calls fail because
     * rootView is still null.
     */
    protected View findView(int viewId) {
        return rootView.findViewById(viewId);
    }

    /**
     * Khởi tạo dữ liệu cho Fragment. Nên thực hiện việc nạp dữ liệu trong phương thức này
     */
    protected abstract void initData();

    /**
     * Gắn các sự kiện cho View
     */
    protected void initListeners() {}

    /**
     * Các việc cần làm cuối cùng, sau tất cả các việc khác
     */
    protected void afterInit() {}

    /**
     * Các việc cần làm trước các việc khác khi Fragment khởi tạo
     */
    protected void preInit() {}

    /**
     * activity and context are set before preInit so that hook can use them. initData runs here,
     * before any view exists, so it must not call findView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = getActivity();
        context = getActivity();
        preInit();
        super.onCreate(savedInstanceState);
        initData();
    }

    /**
     * The layout is inflated without attaching it to container, so the framework can add it.
     * initView, initListeners and afterInit run again on the new rootView every time the view is
     * recreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(layoutId, container, false);
        initView();
        initListeners();
        afterInit();
        return rootView;
    }

}
