/*
 * Runs phone number and password login, with an image verification code when the server has
 * demanded one. Edits in the three checked fields re-evaluate the login button, and each edit of
 * the phone number re-decides whether the image code applies: only when the stored need-verify
 * flag is set and the number equals the last number submitted. A click validates the fields and
 * either sends the login directly or first checks the image code, logging in from that request's
 * success. Back and the title bar's left view behave by the ACTIVITY_FROM extra, and the nested
 * layout listener scrolls the form so the button stays above the keyboard.
 */
package com.renvevan.tpm.activity.launch;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;

import com.renvevan.tpm.App;
import com.renvevan.tpm.R;
import com.renvevan.tpm.activity.ProductActivity;
import com.renvevan.tpm.activity.SuperActivity;
import com.renvevan.tpm.ui.CCheckBox;
import com.renvevan.tpm.ui.CheckEditText;
import com.renvevan.tpm.ui.PhoneCheckEditText;
import com.renvevan.tpm.ui.PhoneImageVerifyCheckEditText;
import com.renvevan.tpm.ui.PhonePwdCheckEditText;

import unnamed.ApiAction;
import unnamed.BaseMode;
import unnamed.InterfacePrefs;
import unnamed.LoginVerifyImage;
import unnamed.LoginVerifyImgCheck;
import unnamed.Login;
import unnamed.ImageUtils;
import unnamed.Logger;
import unnamed.PushUtils;
import unnamed.ResultCode;
import unnamed.SimpleTextWatcher;
import unnamed.StringUtils;
import unnamed.TipsDialog;
import unnamed.UiHelper;

public class LoginActivity extends SuperActivity implements View.OnClickListener,
		CheckEditText.OnCheckEditTextChangeListener {

	private InterfacePrefs loginState = userSession.getInterfacePrefs();
	private View loginView;
	private PhoneCheckEditText phoneEditText;
	private PhonePwdCheckEditText pwdEditText;
	private PhoneImageVerifyCheckEditText imageVerifyEditText;
	private ImageView imageVerifyView;
	private Button nextButton;
	private CCheckBox showPwdCheckBox;
	private View imageVerifyContainer;
	/**
	 * ACTIVITY_FROM value from the starting intent, 0 if absent; 3 makes the register link finish
	 * this screen, and 2 or 3 make back just finish.
	 */
	private int fromType;
	/**
	 * True while the image code field is shown and counts toward validation; set only by
	 * updateVerifyVisibility and the login error callback.
	 */
	private boolean verifyRequired = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);

		fromType = getIntent().getIntExtra("com.renvevan.tpm.extra.ACTIVITY_FROM", 0);

		initViews();
		initListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rechecked on every resume, and each time the image code applies a fresh image is
		// requested.
		updateVerifyVisibility();
	}

	private void onLoginSuccess(Login data) {
		userSession.setUid(data.uid);
		PushUtils.initPush(this);
		sendExitBroadcast();
		Intent intent = new Intent(this, ProductActivity.class);
		intent.putExtra("com.renvevan.tpm.extra.ACTIVITY_FROM", 1);
		startActivity(intent);
	}

	private void initViews() {
		// The back arrow reaches onBackPressed through onClick.
		findViewById(R.id.view_titleBar_left).setOnClickListener(this);

		loginView = findViewById(R.id.view_login);
		phoneEditText = (PhoneCheckEditText) findViewById(R.id.et_phone_number);
		pwdEditText = (PhonePwdCheckEditText) findViewById(R.id.et_phone_pwd);
		showPwdCheckBox = (CCheckBox) findViewById(R.id.cb_show_password);
		imageVerifyContainer = findViewById(R.id.view_phone_image_verify);
		imageVerifyEditText = (PhoneImageVerifyCheckEditText) findViewById(R.id.et_phone_image_verify);
		imageVerifyView = (ImageView) findViewById(R.id.iv_phone_image_verify);
		nextButton = (Button) findViewById(R.id.btn_next_step);
		nextButton.setText(R.string.phone_login_btn);
		findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
		findViewById(R.id.tv_no_account_goto_register).setOnClickListener(this);

		// Runs before the field listeners are attached, so the button starts out matching the
		// initial field contents.
		updateNextButton();
	}

	private void initListeners() {
		loginView.getViewTreeObserver().addOnGlobalLayoutListener(
				new LoginKeyboardListener());
		phoneEditText.setOnCheckEditTextChangeListener(this);
		pwdEditText.setOnCheckEditTextChangeListener(this);
		imageVerifyEditText.setOnCheckEditTextChangeListener(this);
		imageVerifyView.setOnClickListener(this);
		showPwdCheckBox
				.setOnCheckBoxChangedListener(new CCheckBox.OnCheckBoxChangedListener() {

					@Override
					public void onCheckedChanged(boolean isChecked) {
						// Toggles the password field between visible and masked characters.
						if (isChecked) {
							pwdEditText.showPassword();
						} else {
							pwdEditText.hidePassword();
						}
					}
				});

		nextButton.setOnClickListener(this);

		phoneEditText.addTextChangedListener(new SimpleTextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every edit of the phone number reruns the check, so each edit that leaves the
				// number equal to the last submitted one, with the flag set, shows the image field
				// and requests a new image.
				updateVerifyVisibility();
			}
		});
	}

	private void updateNextButton() {
		boolean isButtonEnable = !phoneEditText.isEmpty()
				&& !pwdEditText.isEmpty();
		// The image code counts toward enabling only while its field is shown.
		if (verifyRequired) {
			isButtonEnable = isButtonEnable && !imageVerifyEditText.isEmpty();
		}
		nextButton.setEnabled(isButtonEnable);
	}

	private void updateVerifyVisibility() {
		// With the flag set and number A saved by doLogin, typing A sets this true, and any other
		// number sets it false and hides the field.
		verifyRequired = loginState.isNeedVerify()
				&& phoneEditText.getPhoneText().equals(loginState.getLastPhoneInput());
		imageVerifyContainer.setVisibility(verifyRequired ? View.VISIBLE
				: View.GONE);
		if (verifyRequired) {
			requestVerifyImage();
		}
	}

	private void onNextClick() {
		// Errors are reported in field order, phone, password, image code, and only the first is
		// shown.
		if (phoneEditText.hasError()) {
			showMessage(phoneEditText.getErrorTextByInfo());
		} else if (pwdEditText.hasError()) {
			showMessage(pwdEditText.getErrorTextByInfo());
		} else if (verifyRequired && imageVerifyEditText.hasError()) {
			showMessage(imageVerifyEditText.getErrorTextByInfo());

		} else if (nextButton.isEnabled()) {
			if (verifyRequired) {
				checkVerifyCode();
			} else {
				doLogin();
			}
		}
	}

	private void checkVerifyCode() {
		beginLoading(ApiAction.CHECK_LOGIN_VERIFY_IMG);
		LoginVerifyImgCheck.LoginVerifyImgCheckRequest request = new LoginVerifyImgCheck.LoginVerifyImgCheckRequest();
		request.code = imageVerifyEditText.getText().toString();
		// The session UUID is sent along with the typed code.
		request.UUID = userSession.getUUID();
		LoginVerifyImgCheck.checkLoginVerifyImg(request, this);
	}

	private void doLogin() {
		beginLoading(ApiAction.LOGIN);
		Login.LoginRequest request = new Login.LoginRequest();
		request.logInID = phoneEditText.getPhoneText();
		request.password = StringUtils.encodeText(pwdEditText.getText().toString());
		// Sent as-is; LockLoginActivity sends 6 with the uid instead of the phone number.
		request.logInType = 2;
		request.version_client = App.getInstance().getVersionName();
		Login.login(request, this);

		// Saved right after the request is sent, whatever its outcome; updateVerifyVisibility
		// compares the phone field with this value.
		loginState.saveLastPhoneInput(phoneEditText.getPhoneText());
	}

	private void gotoForgetPwd() {
		startActivity(new Intent(this, ForgetPwdActivity.class));
	}

	private void onRegisterClick() {
		// With fromType 3, finishing returns to the screen underneath instead of opening another
		// RegisterActivity.
		if (isRegisterFlow()) {
			finish();
		} else {
			Intent intent = new Intent(this, RegisterActivity.class);
			intent.putExtra("com.renvevan.tpm.extra.ACTIVITY_FROM", 1);
			startActivity(intent);
		}
	}

	private boolean isRegisterFlow() {
		return fromType == 3;
	}

	@Override
	public int handleRequestError(ApiAction action, final int code,
			String message, int sender) {
		int result = 1;
		if (action == ApiAction.LOGIN) {
			new TipsDialog.Builder(this).setTitle(message)
					.setPositiveButtonRes(R.string.btn_confirm, new TipsDialog.Callback() {

						@Override
						public void onButtonClick(int which) {
							// Only on confirming a PWD_FAIL_OVER_TIME error is the flag saved and
							// the image field shown; the saved flag then applies on later visits
							// for the same number.
							if (code == ResultCode.PWD_FAIL_OVER_TIME
									.getCode()) {
								loginState.saveNeedVerify(true);
								verifyRequired = true;
								imageVerifyContainer.setVisibility(View.VISIBLE);
								requestVerifyImage();
							}
						}
					}).build().show();
			result = 0;

		} else if (action == ApiAction.GET_LOGIN_VERIFY_IMG) {
			showMessageRes(R.string.phone_get_verify_fail_tips);
			result = 0;
		} else if (action == ApiAction.CHECK_LOGIN_VERIFY_IMG) {
			// A failed image check fetches a new image, and the result stays 1.
			requestVerifyImage();
		}
		return result;
	}

	@Override
	public void onCheckEditTextChanged(CheckEditText.CheckInfo event) {
		updateNextButton();
	}

	public void requestVerifyImage() {
		beginLoading(ApiAction.GET_LOGIN_VERIFY_IMG);
		LoginVerifyImage.requestLoginVerifyImage(UiHelper.dp2px(130.0F),
				UiHelper.dp2px(44.0F), this);
		// Refreshes the button because the image field may have just become required.
		updateNextButton();
	}

	@Override
	public void onRequestSuccess(ApiAction action, BaseMode data,
			int requestCode) {
		if (action == ApiAction.LOGIN) {
			onLoginSuccess((Login) data);
		} else if (action == ApiAction.CHECK_LOGIN_VERIFY_IMG) {
			// A passed image check sends the login, which reuses the phone and password still in
			// the fields.
			doLogin();
		} else if (action == ApiAction.GET_LOGIN_VERIFY_IMG) {
			BaseMode.ByteArrayMode mode = (BaseMode.ByteArrayMode) data;
			ImageUtils.setImage(mode, imageVerifyView);
		}
	}

	@Override
	public void onBackPressed() {
		// 0, 6 and any other value send the exit broadcast and open the product screen; only 2 and
		// 3 just close this screen.
		if (fromType != 2 && fromType != 3) {
			sendExitBroadcast();
			startActivity(new Intent(this, ProductActivity.class));
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.view_titleBar_left:
			onBackPressed();
			break;

		case R.id.tv_forget_pwd:
			gotoForgetPwd();
			break;

		case R.id.tv_no_account_goto_register:
			onRegisterClick();
			break;

		case R.id.btn_next_step:
			onNextClick();
			break;

		case R.id.iv_phone_image_verify:
			requestVerifyImage();
			break;
		}
	}

	/**
	 * 键盘状态监听类
	 */
	class LoginKeyboardListener implements ViewTreeObserver.OnGlobalLayoutListener {

		/**
		 * True after the form was scrolled for the keyboard, so the scroll is applied once while
		 * the keyboard shows and undone once when it hides.
		 */
		private boolean scrolled;

		@Override
		public void onGlobalLayout() {
			// When the visible frame's bottom is above the decor view's height, the keyboard or
			// another inset covers the lower part of the window.
			int screenHeight = getWindow().getDecorView().getHeight();
			Rect rect = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

			Logger.debug("LoginActivity", "screenHeight = " + screenHeight);
			Logger.debug("LoginActivity", "rect.bottom = " + rect.bottom);

			int[] location = new int[2];
			nextButton.getLocationOnScreen(location);

			// The button's top on screen plus the margin_dpi_55 dimension gives the edge that must
			// stay visible.
			int height = location[1]
					+ getResources().getDimensionPixelSize(
							R.dimen.margin_dpi_55);
			Logger.debug("LoginActivity", "height = " + height);
			if (screenHeight > rect.bottom) {
				if (!scrolled && height > rect.bottom) {
					// Scrolls up by the overlap: visible bottom 1100 and a computed edge of 1365
					// scroll by 265 px.
					loginView.scrollBy(0, height - rect.bottom);
					scrolled = true;
				}
			} else {
				if (scrolled) {
					// With the full height visible again, the scroll is reset to the top.
					loginView.scrollTo(0, 0);
					scrolled = false;
				}
			}
		}
	}
}
