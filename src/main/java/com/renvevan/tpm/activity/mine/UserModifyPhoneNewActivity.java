/*
 * Lets the user enter a new phone number, request an SMS code for it, and submit the number and
 * code to bind them. The code view asks its listener first, and only a number without an error
 * lets requestVerifyCode send GET_NEW_PHONE_VERIFY. The confirm button is enabled while both
 * fields are non-empty, and a click re-validates them before CHECK_NEW_PHONE_VERIFY is sent. On a
 * "Y" reply the number is remembered and the cached bind_mobile is blanked. Confirming the dialog
 * then re-fetches user info, and both the success and the failure of that fetch return to
 * UserPhoneSettingActivity.
 */
package com.renvevan.tpm.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvevan.tpm.R;
import com.renvevan.tpm.activity.SuperActivity;
import com.renvevan.tpm.ui.CheckEditText;
import com.renvevan.tpm.ui.PhoneCheckEditText;
import com.renvevan.tpm.ui.PhoneGetVerifyTextView;
import com.renvevan.tpm.ui.PhoneVerifyCheckEditText;

import unnamed.ApiAction;
import unnamed.BaseMode;
import unnamed.CheckNewPhoneVerifyResponse;
import unnamed.NewPhoneVerifyResponse;
import unnamed.TipsDialog;
import unnamed.UserInfoResponse;

public class UserModifyPhoneNewActivity extends SuperActivity implements View.OnClickListener, CheckEditText.OnCheckEditTextChangeListener {
    private PhoneCheckEditText phoneEdit;
    private PhoneGetVerifyTextView getVerifyView;
    private PhoneVerifyCheckEditText verifyEdit;
    /**
     * Its enabled state is owned by updateNextButton, which every field change and onCreate call.
     */
    private Button nextButton;

    /**
     * A failed USER_INFO reload still navigates back to the phone settings page and returns 0
     * without the superclass handling. Every other action gets the default handling.
     */
    @Override
    public int handleRequestError(ApiAction requestType, int errorNo, String errorMsg, int flag) {
        if (requestType == ApiAction.USER_INFO) {
            openPhoneSetting();
            return 0;
        } else {
            return super.handleRequestError(requestType, errorNo, errorMsg, flag);
        }
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        getTitleBar().setTitle(R.string.user_phone_number_title);
        getTitleBar().showLeftBar();
    }

    @Override
    public void onCheckEditTextChanged(CheckEditText.CheckInfo field) {
        updateNextButton();
    }

    @Override
    public void onRequestSuccess(ApiAction requestType, BaseMode response, int tag) {
        // Common handling runs first, then the reply is dispatched by action. Each branch casts
        // the response to that action's type.
        super.onRequestSuccess(requestType, response, tag);
        if (requestType == ApiAction.GET_NEW_PHONE_VERIFY) {
            NewPhoneVerifyResponse verifyResponse = (NewPhoneVerifyResponse) response;
            // A code request only reports problems: any result other than "Y", including null,
            // shows the server's error_msg.
            if (!"Y".equals(verifyResponse.result)) {
                showMessage(response.error_msg);
            }
        } else if (requestType == ApiAction.CHECK_NEW_PHONE_VERIFY) {
            CheckNewPhoneVerifyResponse checkVerifyResponse = (CheckNewPhoneVerifyResponse) response;
            if ("Y".equals(checkVerifyResponse.result)) {
                String text = phoneEdit.getPhoneText();
                // The number is stored only after the server accepted the code, so an unverified
                // number is never remembered.
                userSession.getInterfacePrefs().saveLastPhoneInput(text);

                UserInfoResponse infoResponse = userSession.getUserInfo();
                // Blanked rather than nulled: UserPhoneSettingActivity.onResume only skips a null
                // bind_mobile. Until fresh info arrives it would show an empty number rather than
                // the old one.
                infoResponse.bind_mobile = "";
                userSession.saveUserInfo(infoResponse);

                TipsDialog.Builder dialogBuilder = new TipsDialog.Builder(this);
                TipsDialog dialog = dialogBuilder.setTitleRes(R.string.phone_modify_success_tips).setPositiveButtonRes(R.string.btn_confirm, new TipsDialog.Callback() {
                    @Override
                    public void onButtonClick(int which) {
                        // The fresh user info is fetched only when the user confirms the dialog.
                        // Dismissing it another way leaves the blanked cache in place.
                        requestUserInfo();
                    }
                }).build();
                dialog.show();
            } else {
                // Any result other than "Y" shows a failure dialog whose button has no callback,
                // so the user stays here to retry.
                TipsDialog.Builder dialogBuilder = new TipsDialog.Builder(this);
                TipsDialog dialog = dialogBuilder.setTitleRes(R.string.phone_check_verify_fail_tips).setPositiveButtonRes(R.string.btn_confirm, null).build();
                dialog.show();
            }
        } else if (requestType == ApiAction.USER_INFO) {
            UserInfoResponse infoResponse = (UserInfoResponse) response;
            // The server copy replaces the locally edited one before the settings page is reopened
            // and reads it.
            userSession.saveUserInfo(infoResponse);

            openPhoneSetting();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the next-step button is registered with this listener.
        if (v.getId() == R.id.btn_next_step) {
            submitVerify();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_number_new);

        TextView phoneTextView = (TextView) findViewById(R.id.tv_phone_number);
        phoneTextView.setText(R.string.user_phone_number_new);

        phoneEdit = (PhoneCheckEditText) findViewById(R.id.et_phone_number);
        phoneEdit.setOnCheckEditTextChangeListener(this);

        getVerifyView = (PhoneGetVerifyTextView) findViewById(R.id.tv_get_verify);
        // The boolean returned from onVerifyRequested answers whether the code request may
        // proceed. A number with an error shows its own message and answers false.
        // onCountDownStart is what actually sends the request.
        getVerifyView.setOnGetPhoneVerifyListener(new PhoneGetVerifyTextView.OnGetVerifyListener() {
            @Override
            public boolean onVerifyRequested() {
                if (phoneEdit.hasError()) {
                    showMessage(phoneEdit.getErrorTextByInfo());
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public void onCountDownStart() {
                requestVerifyCode();
            }
        });

        verifyEdit = (PhoneVerifyCheckEditText) findViewById(R.id.et_phone_verify);
        verifyEdit.setOnCheckEditTextChangeListener(this);

        nextButton = (Button) findViewById(R.id.btn_next_step);
        nextButton.setText(R.string.btn_confirm);
        nextButton.setOnClickListener(this);

        // Sets the initial state, since no change callback has fired yet.
        updateNextButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the code view's countdown once the activity is destroyed.
        getVerifyView.cancelCountDown();
    }

    private void requestVerifyCode() {
        // Repeats the check from onVerifyRequested but shows a generic resource message instead of
        // the field's own text.
        if (phoneEdit.hasError()) {
            showMessageRes(R.string.phone_number_check_error_tips);
        } else {
            // The loading state is keyed by action before the request goes out, and the matching
            // reply arrives in onRequestSuccess.
            beginLoading(ApiAction.GET_NEW_PHONE_VERIFY);

            NewPhoneVerifyResponse.NewPhoneVerifyRequest request = new NewPhoneVerifyResponse.NewPhoneVerifyRequest();
            request.mobile = phoneEdit.getPhoneText();

            NewPhoneVerifyResponse.requestNewPhoneVerify(request, this);
        }
    }

    private void updateNextButton() {
        // Tests emptiness only; validity is checked on click. For example "138" with code "1234"
        // enables the button, but submitVerify then shows the phone error.
        nextButton.setEnabled(!phoneEdit.isEmpty() && !verifyEdit.isEmpty());
    }

    private void submitVerify() {
        // The phone is checked before the code, so only the first failing field's message appears
        // and nothing is sent.
        if (phoneEdit.hasError()) {
            showMessage(phoneEdit.getErrorTextByInfo());
        } else if (verifyEdit.hasError()) {
            showMessage(verifyEdit.getErrorTextByInfo());
        } else {
            beginLoading(ApiAction.CHECK_NEW_PHONE_VERIFY);

            CheckNewPhoneVerifyResponse.CheckNewPhoneVerifyRequest request = new CheckNewPhoneVerifyResponse.CheckNewPhoneVerifyRequest();
            request.mobile = phoneEdit.getPhoneText();
            request.mobile_code = verifyEdit.getText().toString();

            CheckNewPhoneVerifyResponse.checkNewPhoneVerify(request, this);
        }
    }

    private void requestUserInfo() {
        beginLoading(ApiAction.USER_INFO);

        UserInfoResponse.UserInfoRequest request = new UserInfoResponse.UserInfoRequest();
        request.uid = userSession.getUid();
        UserInfoResponse.requestUserInfo(request, this);
    }

    private void openPhoneSetting() {
        Intent intent = new Intent(this, UserPhoneSettingActivity.class);
        // CLEAR_TOP with SINGLE_TOP finishes the activities above an existing
        // UserPhoneSettingActivity, this one included. That existing instance gets the intent
        // instead of a new one being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
}
