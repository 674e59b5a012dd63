/*
 * Runs the first step of password recovery: the user enters a phone number, asks for an SMS
 * verification code, types it in and submits it for checking. Edits in either field reach
 * onCheckEditTextChanged, which keeps the confirm button enabled only while both fields hold text.
 * The countdown view's listener vets the phone number before the code request is sent. Both server
 * calls report back through onRequestSuccess and handleRequestError, keyed by ApiAction, and a
 * passed check opens ForgetPwdResetActivity with the phone number and closes this screen.
 */
package com.renvevan.tpm.activity.launch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.renvevan.tpm.R;
import com.renvevan.tpm.activity.SuperActivity;
import com.renvevan.tpm.ui.CheckEditText;
import com.renvevan.tpm.ui.PhoneCheckEditText;
import com.renvevan.tpm.ui.PhoneGetVerifyTextView;
import com.renvevan.tpm.ui.PhoneVerifyCheckEditText;

import unnamed.ApiAction;
import unnamed.BaseMode;
import unnamed.ForgetMobileVerifyCheck;
import unnamed.ForgetMobileVerifyCode;
import unnamed.TipsDialog;

public class ForgetPwdActivity extends SuperActivity implements View.OnClickListener, CheckEditText.OnCheckEditTextChangeListener {

	private PhoneGetVerifyTextView getVerifyText;
	private PhoneCheckEditText phoneEditText;
	private PhoneVerifyCheckEditText verifyEditText;
	private Button nextButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		initViews();
		initListeners();
		// Sets the button state once before any text change event arrives, so it starts disabled
		// when the fields start empty.
		updateNextButton();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the code countdown of the verify view when this screen is destroyed.
		getVerifyText.cancelCountDown();
	}

	private void initViews() {
		phoneEditText = (PhoneCheckEditText) findViewById(R.id.et_phone_number);
		verifyEditText = (PhoneVerifyCheckEditText) findViewById(R.id.et_phone_verify);
		getVerifyText = (PhoneGetVerifyTextView) findViewById(R.id.tv_get_verify);
		nextButton = (Button) findViewById(R.id.btn_next_step);

		// The layout's shared next-step button is relabelled here to the confirm text.
		nextButton.setText(R.string.btn_confirm);
	}

	private void showConfirmDialog(String message) {
		new TipsDialog.Builder(this).setTitle(message)
				.setPositiveButtonRes(R.string.btn_confirm, null).build()
				.show();
	}

	private void initListeners() {
		getVerifyText.setOnGetPhoneVerifyListener(new PhoneGetVerifyTextView.OnGetVerifyListener() {

			@Override
			public boolean onVerifyRequested() {
				boolean canVerify = true;
				if (phoneEditText.hasError()) {
					showMessage(phoneEditText.getErrorTextByInfo());
					canVerify = false;
				}

				return canVerify;
			}

			@Override
			public void onCountDownStart() {
				// The SMS code request is sent from the countdown-start callback, not from
				// onVerifyRequested.
				requestVerifyCode();
			}
		});

		nextButton.setOnClickListener(this);

		phoneEditText.setOnCheckEditTextChangeListener(this);
		verifyEditText.setOnCheckEditTextChangeListener(this);
	}

	private void requestVerifyCode() {
		beginLoading(ApiAction.GET_FORGET_MOBILE_VERIFY);

		ForgetMobileVerifyCode.ForgetMobileVerifyRequest request = new ForgetMobileVerifyCode.ForgetMobileVerifyRequest();
		request.mobile = phoneEditText.getPhoneText();
		// The session UUID goes with the phone number in this request; the check request below
		// sends only phone and code.
		request.UUID = userSession.getUUID();
		ForgetMobileVerifyCode.requestForgetMobileVerify(request, this);
	}

	private void updateNextButton() {
		// Enabling needs only non-empty fields; format errors are caught later in onNextStep, so
		// the button can be enabled with invalid input.
		nextButton.setEnabled(!phoneEditText.isEmpty()
				&& !verifyEditText.isEmpty());
	}

	private void onNextStep() {
		// Phone errors are reported before code errors, only the first failing field's message is
		// shown, and the server check runs only when both pass.
		if (phoneEditText.hasError()) {
			showMessage(phoneEditText.getErrorTextByInfo());
		} else if (verifyEditText.hasError()) {
			showMessage(verifyEditText.getErrorTextByInfo());
		} else {
			checkVerifyCode();
		}
	}

	private void checkVerifyCode() {
		beginLoading(ApiAction.CHECK_FORGET_MOBILE_VERIFY);

		ForgetMobileVerifyCheck.ForgetMobileCheckRequest request = new ForgetMobileVerifyCheck.ForgetMobileCheckRequest();
		request.mobile = phoneEditText.getPhoneText();
		// The code is sent exactly as typed, without trimming.
		request.code = verifyEditText.getText().toString();
		ForgetMobileVerifyCheck.checkForgetMobileVerify(request, this);
	}

	@Override
	public void onCheckEditTextChanged(CheckEditText.CheckInfo event) {
		updateNextButton();
	}

	@Override
	public void onRequestSuccess(ApiAction action, BaseMode data,
			int requestCode) {
		// Calls the superclass handler first, then branches on which request finished.
		super.onRequestSuccess(action, data, requestCode);

		if (action == ApiAction.GET_FORGET_MOBILE_VERIFY) {
			ForgetMobileVerifyCode verifyCode = (ForgetMobileVerifyCode) data;
			// A code request result other than "Y" shows the server's error_msg as a short
			// message; "Y" needs no action here.
			if (!"Y".equals(verifyCode.result)) {
				showMessage(data.error_msg);
			}
		} else if (action == ApiAction.CHECK_FORGET_MOBILE_VERIFY) {
			ForgetMobileVerifyCheck verifyCheck = (ForgetMobileVerifyCheck) data;
			// Only a "Y" check result moves on; any other value shows the server message in a
			// dialog with a confirm button.
			if ("Y".equals(verifyCheck.result)) {
				gotoResetPwd();
			} else {
				showConfirmDialog(data.error_msg);
			}
		}
	}

	private void gotoResetPwd() {
		Intent intent = new Intent(this, ForgetPwdResetActivity.class);
		// ForgetPwdResetActivity reads this same extra key to know which phone number to reset.
		intent.putExtra("com.renvevan.tpm.extra.MOBILE", phoneEditText.getPhoneText());
		startActivity(intent);
		// Finishing removes this step, so going back from the reset screen does not return here.
		finish();
	}

	@Override
	public int handleRequestError(ApiAction action, int errorCode,
			String errorMessage, int sender) {
		// Returns 0 for a failed code check, which this screen reports in its own dialog, and 1
		// for every other action, including a failed code request.
		int result = 1;
		if (action == ApiAction.CHECK_FORGET_MOBILE_VERIFY) {
			showConfirmDialog(errorMessage);
			result = 0;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_next_step:
			onNextStep();
			break;
		}
	}

	@Override
	protected void setupTitleBar() {
		super.setupTitleBar();
		getTitleBar().setTitle(R.string.phone_reset_pwd);
		getTitleBar().showLeftBar();
	}

}
