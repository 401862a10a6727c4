/*
 * Settings screen that sends each tapped row to its target. The passcode row opens
 * PasswordHomeActivity, and feedback opens an email composer addressed from a string resource.
 * Check-update and rate-us both open the market listing for this app's package name.
 */
package com.it.hophucquan.downloadvideo2017.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.it.hophucquan.downloadvideo2017.R;
import com.it.hophucquan.downloadvideo2017.base.BaseTitleActivity;
import com.it.hophucquan.downloadvideo2017.util.AppUtils;
import com.it.hophucquan.downloadvideo2017.util.ToastUtils;

public class SettingActivity extends BaseTitleActivity implements View.OnClickListener {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void initListeners() {
        // Called before titleBack, titleText and titleActionText are used below.
        initTitleBarText();
        titleBack.setOnClickListener(this);
        titleText.setText(getResources().getString(R.string.setting));
        titleActionText.setVisibility(View.GONE);
        findViewById(R.id.page_passcode).setOnClickListener(this);
        findViewById(R.id.page_feedback).setOnClickListener(this);
        findViewById(R.id.rate_us).setOnClickListener(this);
        findViewById(R.id.check_update).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.page_passcode:
                startActivity(new Intent(activity, PasswordHomeActivity.class));
                break;
            case R.id.page_feedback:
                // startActivity throws when no app can handle the SENDTO intent, and the catch
                // turns that into a toast instead of a crash.
                try {
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setData(Uri.parse(getString(R.string.myemail)));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.setting_submit_app));
                    startActivity(emailIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showLongToast(context,getString(R.string.you_have_not_yet_installed_mailbox_client));
                }

                break;
            case R.id.check_update:
                // Same action as rate_us: both open the store page for this package.
                AppUtils.openMarket(context,getPackageName());
                break;
            case R.id.rate_us:
                AppUtils.openMarket(context,getPackageName());
                break;
        }
    }
}
