/*
 * Second step of password recovery: the user types a new password twice and submits it for the
 * phone number passed in by ForgetPwdActivity. The confirm button is enabled while both fields
 * hold text, and a click runs the field checks and a match test before the reset request is sent.
 * The server answer arrives in onRequestSuccess, which closes the screen only when the reset
 * succeeded.
 */
package com.renvevan.tpm.activity.launch;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvevan.tpm.R;
import com.renvevan.tpm.activity.SuperActivity;
import com.renvevan.tpm.ui.CheckEditText;
import com.renvevan.tpm.ui.PhonePwdCheckEditText;

import unnamed.ApiAction;
import unnamed.BaseMode;
import unnamed.ResetPassword;
import unnamed.StringUtils;

public class ForgetPwdResetActivity extends SuperActivity implements
		View.OnClickListener, CheckEditText.OnCheckEditTextChangeListener {

	private PhonePwdCheckEditText pwdEditText;
	private PhonePwdCheckEditText confirmEditText;
	private Button nextButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd_reset);
		initViews();
		initListeners();
		updateNextButton();
	}

	private void initViews() {
		// Both password rows are containers whose children share the same ids, so each label and
		// field is looked up inside its own container rather than through the activity.
		View pwdView = findViewById(R.id.view_pwd);
		TextView tv_pwd = (TextView) pwdView.findViewById(R.id.tv_phone_pwd);
		tv_pwd.setText(R.string.phone_pwd);
		pwdEditText = (PhonePwdCheckEditText) pwdView
				.findViewById(R.id.et_phone_pwd);
		pwdEditText.setHint(R.string.phone_pwd_hint);

		View confirmView = findViewById(R.id.view_pwd_confirm);
		TextView tv_pwd_confirm = (TextView) confirmView
				.findViewById(R.id.tv_phone_pwd);
		tv_pwd_confirm.setText(R.string.phone_pwd_confirm);
		confirmEditText = (PhonePwdCheckEditText) confirmView
				.findViewById(R.id.et_phone_pwd);
		confirmEditText.setHint(R.string.phone_pwd_confirm_hint);

		nextButton = (Button) findViewById(R.id.btn_next_step);
		nextButton.setText(R.string.btn_confirm);
	}

	private void initListeners() {
		pwdEditText.setOnCheckEditTextChangeListener(this);
		confirmEditText.setOnCheckEditTextChangeListener(this);
		nextButton.setOnClickListener(this);
	}

	private void updateNextButton() {
		nextButton.setEnabled(!pwdEditText.isEmpty()
				&& !confirmEditText.isEmpty());
	}

	private void onNextClick() {
		// Checks run in order: password field errors, then confirm field errors, then mismatch;
		// only the first failure is shown and nothing is sent.
		if (pwdEditText.hasError()) {
			showMessage(pwdEditText.getErrorTextByInfo());
		} else if (confirmEditText.hasError()) {
			showMessage(confirmEditText.getErrorTextByInfo());
		} else if (isPasswordMismatch()) {
			showMessageRes(R.string.phone_pwd_reset_pwd_error_tips);
		} else {
			resetPassword();
		}
	}

	private void resetPassword() {
		beginLoading(ApiAction.FORGET_RESET_PWD);
		ResetPassword.ResetPasswordRequest request = new ResetPassword.ResetPasswordRequest();
		// The phone number comes from the extra written by ForgetPwdActivity.gotoResetPwd; if the
		// screen is started without it, the request carries null.
		request.mobile = getIntent().getStringExtra("com.renvevan.tpm.extra.MOBILE");
		// Only the first field is sent, passed through StringUtils.encodeText; the confirm field
		// serves just the match test.
		request.password = StringUtils.encodeText(pwdEditText.getText().toString());
		ResetPassword.resetPassword(request, this);
	}

	private boolean isPasswordMismatch() {
		// Compares the exact text of both fields, so whitespace counts: "abc123" and "abc123 " are
		// a mismatch.
		return !pwdEditText.getText().toString()
				.equals(confirmEditText.getText().toString());
	}

	@Override
	public void onRequestSuccess(ApiAction action, BaseMode data,
			int requestCode) {
		if (action == ApiAction.FORGET_RESET_PWD) {
			ResetPassword resetPwd = (ResetPassword) data;
			// A "Y" result shows success and closes the screen; any other value keeps it open with
			// a failure message so the user can try again.
			if ("Y".equals(resetPwd.result)) {
				showMessageRes(R.string.phone_pwd_reset_success);
				finish();
			} else {
				showMessageRes(R.string.phone_pwd_reset_fail);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_next_step:
			onNextClick();
			break;
		}
	}

	@Override
	public void onCheckEditTextChanged(CheckEditText.CheckInfo event) {
		updateNextButton();
	}

	@Override
	protected void setupTitleBar() {
		super.setupTitleBar();
		getTitleBar().setTitle(R.string.phone_reset_pwd);
		getTitleBar().showLeftBar();
	}
}
