/*
 * Changes the login password from three fields: old, new and confirmation. Confirm is enabled only
 * while all three are non-empty. A click validates each field in order, requires new and confirm
 * to match exactly, then sends CHANGE_PWD with both passwords passed through
 * StringUtils.encodeText. The reply shows a failure dialog, or a success dialog whose button
 * finishes the activity. A forget-password link opens ForgetPwdActivity instead.
 */
package com.renvevan.tpm.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvevan.tpm.R;
import com.renvevan.tpm.activity.SuperActivity;
import com.renvevan.tpm.activity.launch.ForgetPwdActivity;
import com.renvevan.tpm.ui.CheckEditText;
import com.renvevan.tpm.ui.PhonePwdCheckEditText;

import unnamed.ApiAction;
import unnamed.BaseMode;
import unnamed.ChangePwdResponse;
import unnamed.StringUtils;
import unnamed.TipsDialog;

public class UserModifyPwdActivity extends SuperActivity implements View.OnClickListener, CheckEditText.OnCheckEditTextChangeListener {
    private PhonePwdCheckEditText oldPwdEdit;
    private PhonePwdCheckEditText newPwdEdit;
    private PhonePwdCheckEditText confirmPwdEdit;
    private Button nextButton;

    /**
     * CHANGE_PWD errors return 1 without calling the superclass; all other actions keep the
     * default handling.
     */
    @Override
    public int handleRequestError(ApiAction requestType, int errorNo, String errorMsg, int flag) {
        if (requestType == ApiAction.CHANGE_PWD) {
            return 1;
        } else {
            return super.handleRequestError(requestType, errorNo, errorMsg, flag);
        }
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        getTitleBar().setTitle(R.string.phone_modify_pwd);
        getTitleBar().showLeftBar();
    }

    @Override
    public void onCheckEditTextChanged(CheckEditText.CheckInfo field) {
        updateNextButton();
    }

    @Override
    public void onRequestSuccess(ApiAction requestType, BaseMode response, int tag) {
        if (requestType == ApiAction.CHANGE_PWD) {
            ChangePwdResponse resultResponse = (ChangePwdResponse) response;
            // Any result other than "Y", including null, shows the error dialog and leaves the
            // fields for another attempt.
            if (!"Y".equals(resultResponse.result)) {
                TipsDialog.Builder dialogBuilder = new TipsDialog.Builder(this);
                TipsDialog dialog = dialogBuilder.setTitleRes(R.string.user_modify_pwd_error).setPositiveButtonRes(R.string.btn_confirm, null).build();
                dialog.show();
            } else {
                TipsDialog.Builder dialogBuilder = new TipsDialog.Builder(this);
                TipsDialog dialog = dialogBuilder.setTitleRes(R.string.phone_modify_success_tips).setPositiveButtonRes(R.string.btn_confirm, new TipsDialog.Callback() {
                    @Override
                    public void onButtonClick(int which) {
                        // The activity closes only after the user confirms the success dialog.
                        finish();
                    }
                }).build();
                dialog.show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Two views share this listener: the forget-password link and the next-step button.
        if (v.getId() == R.id.tv_forget_pwd) {
            openForgetPwd();
        } else if (v.getId() == R.id.btn_next_step) {
            checkAndChangePassword();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);

        // All three rows reuse the same inner ids (tv_phone_pwd, et_phone_pwd), so each lookup is
        // scoped to its row container. A top-level findViewById would return only one of them.
        View originalView = findViewById(R.id.view_pwd_original);
        TextView nameView = (TextView) originalView.findViewById(R.id.tv_phone_pwd);
        nameView.setText(R.string.user_modify_pwd_original_pwd);
        // The old-password field keeps the hint from the shared row layout; only the other two
        // override it.
        oldPwdEdit = (PhonePwdCheckEditText) originalView.findViewById(R.id.et_phone_pwd);
        oldPwdEdit.setOnCheckEditTextChangeListener(this);

        View newPwdView = findViewById(R.id.view_pwd_new);
        nameView = (TextView) newPwdView.findViewById(R.id.tv_phone_pwd);
        nameView.setText(R.string.user_modify_pwd_new_pwd);
        newPwdEdit = (PhonePwdCheckEditText) newPwdView.findViewById(R.id.et_phone_pwd);
        newPwdEdit.setHint(R.string.user_modify_pwd_new_pwd_hint);
        newPwdEdit.setOnCheckEditTextChangeListener(this);

        View confirmPwdView = findViewById(R.id.view_pwd_confirm);
        nameView = (TextView) confirmPwdView.findViewById(R.id.tv_phone_pwd);
        nameView.setText(R.string.user_modify_pwd_confirm_pwd);
        confirmPwdEdit = (PhonePwdCheckEditText) confirmPwdView.findViewById(R.id.et_phone_pwd);
        confirmPwdEdit.setHint(R.string.user_modify_pwd_confirm_pwd_hint);
        confirmPwdEdit.setOnCheckEditTextChangeListener(this);

        nextButton = (Button) findViewById(R.id.btn_next_step);
        nextButton.setText(R.string.btn_confirm);
        nextButton.setOnClickListener(this);

        findViewById(R.id.tv_forget_pwd).setOnClickListener(this);

        // Sets the initial state before any change callback has fired.
        updateNextButton();
    }

    private void updateNextButton() {
        // Tests emptiness only; per-field rules and the match check wait for the click.
        nextButton.setEnabled(!oldPwdEdit.isEmpty() && !newPwdEdit.isEmpty() && !confirmPwdEdit.isEmpty());
    }

    private void openForgetPwd() {
        Intent intent = new Intent(this, ForgetPwdActivity.class);
        startActivity(intent);
    }

    private void checkAndChangePassword() {
        // Fields are checked top to bottom, and only the first failing field's message is shown.
        if (oldPwdEdit.hasError()) {
            showMessage(oldPwdEdit.getErrorTextByInfo());
        } else if (newPwdEdit.hasError()) {
            showMessage(newPwdEdit.getErrorTextByInfo());
        } else if (confirmPwdEdit.hasError()) {
            showMessage(confirmPwdEdit.getErrorTextByInfo());
        } else {
            String newPwdText = newPwdEdit.getText().toString();
            String confirmPwdText = confirmPwdEdit.getText().toString();
            // An exact, case-sensitive comparison: "abc123" against "abc124" shows the not-equal
            // message and sends nothing.
            if (!newPwdText.equals(confirmPwdText)) {
                showMessageRes(R.string.user_modify_pwd_not_equal);
            } else {
                changePassword(oldPwdEdit.getText().toString(), newPwdText);
            }
        }
    }

    private void changePassword(String oldPwd, String newPwd) {
        // The loading state is keyed to CHANGE_PWD so the reply and any error can be matched back
        // to it.
        beginLoading(ApiAction.CHANGE_PWD);

        ChangePwdResponse.ChangePwdRequest request = new ChangePwdResponse.ChangePwdRequest();
        // Both passwords are encoded the same way before being sent. The uid comes from the
        // session, and type is fixed at 1.
        request.passwordOld = StringUtils.encodeText(oldPwd);
        request.passwordNew = StringUtils.encodeText(newPwd);
        request.uid = userSession.getUid();
        request.type = 1;
        ChangePwdResponse.changePwd(request, this);
    }
}
