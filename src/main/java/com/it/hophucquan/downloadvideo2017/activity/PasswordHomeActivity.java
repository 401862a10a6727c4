/*
 * Settings screen for the app lock: a checkbox mirrors the PASS_SWICH preference, and a link opens
 * PasswordActivity in set mode to change the password. onResume re-reads both preferences each
 * time the screen is shown, so changes made in PasswordActivity appear on return. Turning the
 * switch on without a saved password sends the user to PasswordActivity to create one instead of
 * saving the flag.
 */
package com.it.hophucquan.downloadvideo2017.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.it.hophucquan.downloadvideo2017.R;
import com.it.hophucquan.downloadvideo2017.base.BaseTitleActivity;
import com.it.hophucquan.downloadvideo2017.util.PrefsHelper;
import com.it.hophucquan.downloadvideo2017.util.ToastUtils;

public class PasswordHomeActivity extends BaseTitleActivity {

	// modify password
	private TextView modifyLink;
	// Password switch
	private CheckBox passwordSwitch;
	private PrefsHelper prefs;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_password_home);
		prefs = PrefsHelper.getInstance(activity);
	}

	@Override
	protected void initListeners() {
		initTitleBarText();
		titleText.setText(getString(R.string.password_settting));
		titleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleActionText.setVisibility(View.GONE);
		passwordSwitch = (CheckBox) findViewById(R.id.checkbox_password);
		modifyLink = (TextView) findViewById(R.id.text_modify_password);
		// modify password
		modifyLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, PasswordActivity.class);
				intent.putExtra("SET_PASSWORD", true);
				activity.startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Remove switch monitoring
		passwordSwitch.setOnCheckedChangeListener(null);
		// Reset switch status
		boolean enableOfKey = prefs.getBoolean("PASS_SWICH", false);
		passwordSwitch.setChecked(enableOfKey);
		// Restore switch monitoring
		passwordSwitch.setOnCheckedChangeListener(switchListener);
		// Whether to show the modify password link
		if (prefs.getBoolean("IS_SET_PASS", false)) {
			modifyLink.setVisibility(View.VISIBLE);
		} else {
			modifyLink.setVisibility(View.INVISIBLE);
		}
	}

	private CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (!isChecked) {
				prefs.putBoolean("PASS_SWICH", false);
			} else {
				if (prefs.getBoolean("IS_SET_PASS", false)) {
					prefs.putBoolean("PASS_SWICH", true);
					ToastUtils.showLongToast(activity, getResources().getString(R.string.passwording));
				} else {// set password
					Intent intent = new Intent(activity, PasswordActivity.class);
					intent.putExtra("SET_PASSWORD", true);
					// PASS_SWICH stays false here; PasswordActivity sets it only after a confirmed
					// password, and if the user backs out, onResume unchecks the box again from
					// the stored value.
					activity.startActivity(intent);
				}
			}
		}
	};

}
