/*
 * Drives a four-digit PIN pad that either unlocks the app or sets a new password, storing the
 * results through PrefsHelper. Key clicks go through onClick to appendDigit and deleteDigit, which
 * mirror the typed length on four dot images. The fourth digit triggers checkInput, which acts
 * according to the current mode. showPrompt is the only place the mode changes, and it also clears
 * the input and the dots. Three animations on the dot row toggle inputEnabled so that digits typed
 * during a shake or slide are ignored.
 */
package com.it.hophucquan.downloadvideo2017.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.it.hophucquan.downloadvideo2017.R;
import com.it.hophucquan.downloadvideo2017.base.BaseTitleActivity;
import com.it.hophucquan.downloadvideo2017.util.DownloadRegistry;
import com.it.hophucquan.downloadvideo2017.util.PrefsHelper;
import com.it.hophucquan.downloadvideo2017.util.ToastUtils;

public class PasswordActivity extends BaseTitleActivity implements View.OnClickListener {
	private TextView messageText;
	private ImageView dot1;
	private ImageView dot2;
	private ImageView dot3;
	private ImageView dot4;
	private LinearLayout imageLayout;
	private Animation shakeAnimation;
	private Animation outAnimation;
	private Animation inAnimation;
	private String input;
	private String firstPassword;
    

	private boolean inputEnabled = true;
    /**
     * Step of the flow: 1 checks the old password, 2 takes a new one, 3 confirms it, 4 unlocks the
     * app; it is assigned only in showPrompt.
     */
    private int mode;
	/**
	 * Read from the SET_PASSWORD intent extra: true for setting a password, false for the unlock
	 * screen.
	 */
	private boolean isSetMode;
	/**
	 * Set once the unlock password matches, so that onPause does not exit the app when this screen
	 * closes.
	 */
	private boolean passwordVerified = false;
	private PrefsHelper settings;

	/**
	 * input code
	 * 
	 * @param keyCode
	 */
	private synchronized void appendDigit(int keyCode) {
		// Digits are dropped while an animation listener has cleared inputEnabled.
		if (!inputEnabled)
			return;
		if (input.length() < 4) {
			// keyCode is a single digit from 0 to 9, so string concatenation appends it; for
			// example "12" plus 3 gives "123" and selects dot3.
			input += keyCode;
			switch (input.length()) {
			case 1:
				dot1.setSelected(true);
				break;
			case 2:
				dot2.setSelected(true);
				break;
			case 3:
				dot3.setSelected(true);
				break;
			case 4:
				dot4.setSelected(true);
				// The fourth digit completes the code; checkInput then either calls showPrompt,
				// which resets the input and dots, or finishes the activity, and the length check
				// above ignores any further keys in that case.
				checkInput();
				break;
			}
		}
	}

	private void setDots(boolean selected) {
		dot1.setSelected(selected);
		dot2.setSelected(selected);
		dot3.setSelected(selected);
		dot4.setSelected(selected);
	}

	/**
	 * delete input code
	 */
	private synchronized void deleteDigit() {
		if (input.length() == 0) {
			return;
		}
		if (input.length() == 1) {
			input = "";
		} else
			input = input.substring(0, input.length() - 1);

		// After the removal, a length of n means the dot at position n+1 is cleared; for example
		// "123" becomes "12" and dot3 is deselected.
		switch (input.length()) {
		case 0:
			dot1.setSelected(false);
			break;
		case 1:
			dot2.setSelected(false);
			break;
		case 2:
			dot3.setSelected(false);
			break;
		}
	}

	/**
	 * Runs only when input holds exactly four digits, and advances the flow by calling showPrompt
	 * with the next mode or by finishing.
	 */
	private void checkInput() {
		switch (mode) {
		case 1:// set
			// verify the original password
			if (input.equals(settings.getString("PASS_WORD", ""))) {
				// The end of outAnimation starts inAnimation, and input stays disabled until that
				// one ends.
				imageLayout.startAnimation(outAnimation);
				showPrompt(2, getString(R.string.please_enter_your_set_password));
			} else {
				imageLayout.startAnimation(shakeAnimation);
				showPrompt(1, getString(R.string.sorry_for_your_original_password_error_please_re_enter));
			}
			break;
		case 2:// set
			// Kept so that step 3 can compare the confirmation against it.
			firstPassword = input;
			imageLayout.startAnimation(outAnimation);
			showPrompt(3, getString(R.string.please_confirm_your_new_password));
			break;
		case 3:// set
			// A match saves the password and turns the lock switch on; IS_SET_PASS makes later
			// visits to settings start at step 1.
			if (firstPassword.equals(input)) {
				settings.putBoolean("IS_SET_PASS", true);
				settings.putBoolean("PASS_SWICH", true);
				settings.putString("PASS_WORD", firstPassword);
				ToastUtils.showLongToast(this, getString(R.string.password_set_successfully));
				finish();
			} else {
				// Prompt for re entry of the new password from the start
				imageLayout.startAnimation(shakeAnimation);
				// Going back to step 2 means the next entry overwrites firstPassword, so both
				// entries must be typed again.
				showPrompt(2, getString(R.string.the_password_you_entered_for_the_two_time_is_different_please_re_enter_the_password));

			}
			break;
		case 4:// log in
			if (input.equals(settings.getString("PASS_WORD", ""))) {
				passwordVerified = true;
				setResult(RESULT_OK);
				finishWithAnim(false);
				overridePendingTransition(R.anim.no_anim, R.anim.scale_close);
			} else {
				imageLayout.startAnimation(shakeAnimation);
				showPrompt(4, getString(R.string.sorry_for_your_password_error_please_re_enter));
			}
			break;
		}
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_set_password);
		settings = PrefsHelper.getInstance(this);
		shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_x);
		outAnimation = AnimationUtils.loadAnimation(this, R.anim.out_to_left_alpha);
		inAnimation = AnimationUtils.loadAnimation(this, R.anim.in_from_right_alpha);
		// The shake blocks input for its whole run; outAnimation and inAnimation run back to back,
		// and only the end of inAnimation re-enables input, so the new prompt and cleared dots
		// slide in before typing resumes.
		shakeAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				inputEnabled = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				inputEnabled = true;
			}
		});
		outAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				inputEnabled = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				imageLayout.startAnimation(inAnimation);
			}
		});
		inAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				inputEnabled = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				inputEnabled = true;
			}
		});
	}

	@Override
	protected void initListeners() {
		initTitleBarText();
		titleBack.setOnClickListener(this);
		// In unlock mode the back arrow is hidden, so the lock screen cannot be dismissed from the
		// title bar.
		if (isSetMode) {
			titleText.setText(R.string.password_settings);
		} else {
			titleText.setText(R.string.authentication);
			titleBack.setVisibility(View.INVISIBLE);
		}
		titleActionText.setVisibility(View.VISIBLE);
		titleActionText.setText(getString(R.string.cancel));
		titleActionText.setOnClickListener(this);
		titleActionText.setVisibility(View.GONE);
		messageText = (TextView) findViewById(R.id.text_message);
		imageLayout = (LinearLayout) findViewById(R.id.img_layout);
		dot1 = (ImageView) findViewById(R.id.img1);
		dot2 = (ImageView) findViewById(R.id.img2);
		dot3 = (ImageView) findViewById(R.id.img3);
		dot4 = (ImageView) findViewById(R.id.img4);

		// buttons
		findViewById(R.id.key_0).setOnClickListener(this);
		findViewById(R.id.key_1).setOnClickListener(this);
		findViewById(R.id.key_2).setOnClickListener(this);
		findViewById(R.id.key_3).setOnClickListener(this);
		findViewById(R.id.key_4).setOnClickListener(this);
		findViewById(R.id.key_5).setOnClickListener(this);
		findViewById(R.id.key_6).setOnClickListener(this);
		findViewById(R.id.key_7).setOnClickListener(this);
		findViewById(R.id.key_8).setOnClickListener(this);
		findViewById(R.id.key_9).setOnClickListener(this);
		findViewById(R.id.key_del).setOnClickListener(this);
	}

	@Override
	protected void initExtra() {
		super.initExtra();
		// The first prompt depends on whether a password already exists: changing one starts by
		// verifying the old one (mode 1), while a first setup goes straight to entering a new one
		// (mode 2).
		if (!isSetMode) {
			showPrompt(4, getString(R.string.please_enter_your_password));
		} else {
			if (settings.getBoolean("IS_SET_PASS", false)) {
				showPrompt(1, getString(R.string.please_enter_your_original_password));
			} else {
				showPrompt(2, getString(R.string.please_enter_your_set_password));
			}
		}
	}

	/**
	 * The parameter shadows the field, and this.mode stores it.
	 */
	private void showPrompt(int mode, String message) {
		this.mode = mode;
		setDots(false);
		messageText.setText(message);
		input = "";
	}

	@Override
	protected void initData() {
		super.initData();
		isSetMode = getIntent().getBooleanExtra("SET_PASSWORD", false);
	}

	@Override
	protected boolean interceptBack() {
		return true;
	}

	@Override
	public void onClick(View v) {
		// Digit keys pass their own value; title_action and title_back close the screen without
		// saving anything.
		switch (v.getId()) {
		case R.id.key_1:
			appendDigit(1);
			break;
		case R.id.key_2:
			appendDigit(2);
			break;
		case R.id.key_3:
			appendDigit(3);
			break;
		case R.id.key_4:
			appendDigit(4);
			break;
		case R.id.key_5:
			appendDigit(5);
			break;
		case R.id.key_6:
			appendDigit(6);
			break;
		case R.id.key_7:
			appendDigit(7);
			break;
		case R.id.key_8:
			appendDigit(8);
			break;
		case R.id.key_9:
			appendDigit(9);
			break;
		case R.id.key_0:
			appendDigit(0);
			break;
		case R.id.key_del:
			deleteDigit();
			break;
		case R.id.title_action:
			finish();
			break;
		case R.id.title_back:
			finish();
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the lock screen before the password is verified exits the app
		if (!passwordVerified && !isSetMode) {
			DownloadRegistry.getInstance().stopAllAndExit();
		}
	}
}
