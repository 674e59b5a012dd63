/*
 * Runs the first step of changing the bound phone: it shows the current number, sends a code to
 * it, and checks the code the user enters. The verify view's countdown triggers the code request,
 * and the submit button sends the typed code for checking. A "Y" reply to that check opens
 * UserModifyPhoneNewActivity. Failures of either request are reported to the user from
 * onRequestSuccess, by message or by dialog.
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
import com.renvevan.tpm.ui.PhoneGetVerifyTextView;
import com.renvevan.tpm.ui.PhoneVerifyCheckEditText;

import unnamed.ApiAction;
import unnamed.BaseMode;
import unnamed.CheckOriginalPhoneVerifyResponse;
import unnamed.CheckOriginalPhoneVerifyResponse.CheckOriginalPhoneVerifyRequest;
import unnamed.OriginalPhoneVerifyResponse;
import unnamed.TipsDialog;
import unnamed.UserInfoResponse;

public class UserModifyPhoneActivity extends SuperActivity implements View.OnClickListener, CheckEditText.OnCheckEditTextChangeListener {

    private PhoneGetVerifyTextView getCodeView;
    private PhoneVerifyCheckEditText codeField;
    private Button nextButton;

    private void initGetVerifyListener() {
        getCodeView.setOnGetPhoneVerifyListener(new PhoneGetVerifyTextView.OnGetVerifyListener() {
            @Override
            public boolean onVerifyRequested() {
                // No phone number is typed on this screen, so the code request is always allowed.
                return true;
            }

            @Override
            public void onCountDownStart() {
                requestOriginalPhoneVerify();
            }
        });
    }

    private void requestOriginalPhoneVerify() {
        beginLoading(ApiAction.GET_ORIGINAL_PHONE_VERIFY);
        OriginalPhoneVerifyResponse.queryOriginalPhoneVerify(this);
    }

    private void updateNextButton() {
        // Only emptiness enables the button; the field's error rule is checked on click in
        // verifyOriginalCode.
        nextButton.setEnabled(!codeField.isEmpty());
    }

    private void verifyOriginalCode() {
        if (codeField.hasError()) {
            showMessage(codeField.getErrorTextByInfo());
        } else {
            beginLoading(ApiAction.CHECK_ORIGINAL_PHONE_VERIFY);
            CheckOriginalPhoneVerifyRequest request = new CheckOriginalPhoneVerifyRequest();
            request.mobile_code = codeField.getText().toString();
            CheckOriginalPhoneVerifyResponse.checkOriginalPhoneVerify(request, this);
        }
    }

    private void goToNewPhone() {
        startActivity(new Intent(this, UserModifyPhoneNewActivity.class));
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        getTitleBar().setTitle(R.string.user_phone_number_title);
        getTitleBar().showLeftBar();
    }

    @Override
    public void onCheckEditTextChanged(CheckEditText.CheckInfo checkInfo) {
        updateNextButton();
    }

    @Override
    public void onRequestSuccess(ApiAction action, BaseMode response, int code) {
        if (action == ApiAction.GET_ORIGINAL_PHONE_VERIFY) {
            OriginalPhoneVerifyResponse resp = (OriginalPhoneVerifyResponse) response;
            // A reply other than "Y" shows the server's error_msg to the user.
            if (!"Y".equals(resp.result)) {
                showMessage(response.error_msg);
            }
        } else if (action == ApiAction.CHECK_ORIGINAL_PHONE_VERIFY) {
            CheckOriginalPhoneVerifyResponse resp = (CheckOriginalPhoneVerifyResponse) response;
            if ("Y".equals(resp.result)) {
                goToNewPhone();
            } else {
                // A failed check shows a dialog with a confirm button and no click listener, and
                // the user stays on this screen to retry.
                new TipsDialog.Builder(this).setTitleRes(R.string.phone_check_verify_fail_tips)
                        .setPositiveButtonRes(R.string.btn_confirm, null).build().show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next_step) {
            verifyOriginalCode();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone);
        UserInfoResponse userInfo = this.userSession.getUserInfo();
        // Without user info or a bound mobile, the number view keeps its layout text.
        if (userInfo != null && userInfo.bind_mobile != null) {
            ((TextView) findViewById(R.id.tv_phone_number)).setText(userInfo.bind_mobile);
        }
        getCodeView = (PhoneGetVerifyTextView) findViewById(R.id.tv_get_verify);
        codeField = (PhoneVerifyCheckEditText) findViewById(R.id.et_phone_verify);
        codeField.setOnCheckEditTextChangeListener(this);
        nextButton = (Button) findViewById(R.id.btn_next_step);
        nextButton.setText(R.string.btn_next_step);
        nextButton.setOnClickListener(this);
        initGetVerifyListener();
        updateNextButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getCodeView.cancelCountDown();
    }
}
