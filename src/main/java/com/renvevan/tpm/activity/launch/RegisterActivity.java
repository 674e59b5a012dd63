/*
 * Runs phone-number registration: the user enters a phone number, requests a verification code,
 * then types the code and a password. The user must also tick the agreement box before submitting.
 * onCreate reads the launch source, wires the views and listeners, and asks the server for the
 * agreement list. onRequestSuccess handles that list and the registration reply. The agreement
 * reply builds the clickable agreement sentence and the comma-joined id string that register()
 * later sends, so registering before a list arrives sends an empty id string. The launch source
 * decides what back and the login link do.
 */
package com.renvevan.tpm.activity.launch;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvevan.tpm.R;
import com.renvevan.tpm.activity.ProductActivity;
import com.renvevan.tpm.activity.SuperActivity;
import com.renvevan.tpm.activity.WebActivity;
import com.renvevan.tpm.ui.CCheckBox;
import com.renvevan.tpm.ui.CheckEditText;
import com.renvevan.tpm.ui.PhoneCheckEditText;
import com.renvevan.tpm.ui.PhoneGetVerifyTextView;
import com.renvevan.tpm.ui.PhonePwdCheckEditText;
import com.renvevan.tpm.ui.PhoneVerifyCheckEditText;

import unnamed.AgreementListResponse;
import unnamed.AgreementListResponse.AgreementItem;
import unnamed.ApiAction;
import unnamed.AppUtil;
import unnamed.BaseMode;
import unnamed.ColorUtils;
import unnamed.RegisterResponse;
import unnamed.RegisterResponse.RegisterRequest;
import unnamed.RegisterVerifyImageResponse;
import unnamed.RegisterVerifyImageResponse.RegisterVerifyImageRequest;
import unnamed.StringUtils;
import unnamed.TalkingDataUtil;
import unnamed.UrlHelper;

public class RegisterActivity extends SuperActivity implements View.OnClickListener, CheckEditText.OnCheckEditTextChangeListener {

    /**
     * Launch source read from the ACTIVITY_FROM extra, 0 when the extra is absent; it selects the
     * exits in finishOrGoToLogin and onBackPressed.
     */
    private int fromSource;
    private PhoneCheckEditText phoneField;
    private PhoneVerifyCheckEditText verifyField;
    private PhoneGetVerifyTextView getVerifyView;
    private PhonePwdCheckEditText pwdField;
    private CCheckBox showPasswordBox;
    private View agreementContainer;
    private CCheckBox agreementBox;
    private TextView agreementText;
    private Button nextButton;

    /**
     * Comma-joined agreement ids sent as the register request's aid; rebuilt on each agreement
     * list reply that has records, and empty until then.
     */
    private String agreementIds = "";

    private void initViews() {
        phoneField = (PhoneCheckEditText) findViewById(R.id.et_phone_number);
        verifyField = (PhoneVerifyCheckEditText) findViewById(R.id.et_phone_verify);
        getVerifyView = (PhoneGetVerifyTextView) findViewById(R.id.tv_get_verify);
        pwdField = (PhonePwdCheckEditText) findViewById(R.id.et_phone_pwd);
        showPasswordBox = (CCheckBox) findViewById(R.id.cb_show_password);
        agreementContainer = findViewById(R.id.view_agreement);
        agreementBox = (CCheckBox) findViewById(R.id.cb_agreement);
        agreementText = (TextView) findViewById(R.id.tv_agreement);
        // The movement method is what lets the ClickableSpan links in this text receive taps; the
        // transparent highlight color keeps a tapped span from being tinted.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setHighlightColor(ColorUtils.transparentColor);
        nextButton = (Button) findViewById(R.id.btn_next_step);
        nextButton.setText(R.string.phone_register_confirm_btn);
    }

    private void initListeners() {
        phoneField.setOnCheckEditTextChangeListener(this);
        verifyField.setOnCheckEditTextChangeListener(this);
        pwdField.setOnCheckEditTextChangeListener(this);
        getVerifyView.setOnGetPhoneVerifyListener(new PhoneGetVerifyTextView.OnGetVerifyListener() {
            @Override
            public boolean onVerifyRequested() {
                // Check input are valid
                if (phoneField.hasError()) {
                    // A phone error is shown to the user and false refuses the code request; any
                    // other state returns true and lets it go ahead.
                    showMessage(phoneField.getErrorTextByInfo());
                    return false;
                }
                return true;
            }

            @Override
            public void onCountDownStart() {
                // Only reached after onVerifyRequested accepted the phone, so the number sent here has
                // passed the field's check.
                requestVerifyImage();
            }

        });
        // Toggling the box shows or masks the password text in the field.
        showPasswordBox.setOnCheckBoxChangedListener(new CCheckBox.OnCheckBoxChangedListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if (checked) {
                    pwdField.showPassword();
                } else {
                    pwdField.hidePassword();
                }
            }
        });
        // The agreement tick is one of the submit button's conditions, so each change re-evaluates
        // it.
        agreementBox.setOnCheckBoxChangedListener(new CCheckBox.OnCheckBoxChangedListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                updateNextButton();
            }
        });
        nextButton.setOnClickListener(this);
        findViewById(R.id.tv_have_account_goto_login).setOnClickListener(this);
    }

    /**
     * Enables submit only when phone, code and password are all non-empty and the agreement is
     * ticked; content errors are checked later in attemptRegister, so an enabled button can still
     * lead to an error message.
     */
    private void updateNextButton() {
        nextButton.setEnabled(!phoneField.isEmpty() && !verifyField.isEmpty() && !pwdField.isEmpty() && agreementBox.isChecked());

    }

    private void loadAgreements() {
        beginLoading(ApiAction.GET_ALL_AGREEMENT_LIST);
        AgreementListResponse.queryAgreementList(this);
    }

    /**
     * Asks the server to send a code to the number now in the phone field; started from the verify
     * view's countdown callback.
     */
    private void requestVerifyImage() {
        beginLoading(ApiAction.GET_REGISTER_VERIFY_IMG);
        RegisterVerifyImageRequest request = new RegisterVerifyImageRequest();
        request.mobile = this.phoneField.getPhoneText();
        RegisterVerifyImageResponse.requestRegisterVerifyImage(this, request);
    }

    /**
     * Checks the fields in the order phone, code, password and shows only the first error found;
     * the request is sent only when none of them has an error.
     */
    private void attemptRegister() {
        if (phoneField.hasError()) {
            showMessage(phoneField.getErrorTextByInfo());
        } else if (verifyField.hasError()) {
            showMessage(verifyField.getErrorTextByInfo());
        } else if (pwdField.hasError()) {
            showMessage(pwdField.getErrorTextByInfo());
        } else {
            register();
        }
    }

    private void register() {
        beginLoading(ApiAction.REGISTER);
        RegisterRequest request = new RegisterRequest();
        request.mobile = phoneField.getPhoneText();
        // The password goes through StringUtils.encodeText before sending, while the code is sent
        // as typed.
        request.password = StringUtils.encodeText(pwdField.getText().toString());
        request.code = verifyField.getText().toString();
        request.aid = this.agreementIds;
        RegisterResponse.register(this, request);
    }

    /**
     * From launch source 1 this screen just closes; from any other source it opens LoginActivity,
     * passing 3 as that screen's ACTIVITY_FROM extra.
     */
    private void finishOrGoToLogin() {
        if (isFromLoginSource()) {
            finish();
        } else {
            Intent goToLogin = new Intent(this, LoginActivity.class);
            goToLogin.putExtra("com.renvevan.tpm.extra.ACTIVITY_FROM", 3);
            startActivity(goToLogin);
        }
    }

    private boolean isFromLoginSource() {
        return fromSource == 1;
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        getTitleBar().setTitle(R.string.phone_register);
        getTitleBar().showLeftBar();
    }

    @Override
    public void onCheckEditTextChanged(CheckEditText.CheckInfo checkInfo) {
        updateNextButton();
    }

    @Override
    public void onRequestSuccess(ApiAction action, BaseMode response, int requestCode) {
        super.onRequestSuccess(action, response, requestCode);
        if (action == ApiAction.REGISTER) {
            RegisterResponse resp = (RegisterResponse) response;
            // Only a result of "Y" records the new user id with TalkingDataUtil and shows the
            // success tip; finishOrGoToLogin runs once the tip completes. Other results get no
            // handling here beyond the superclass call.
            if ("Y".equals(resp.result)) {
                TalkingDataUtil.register(resp.uid);
                showSuccessTip(R.string.phone_register_success, new Callback() {
                    @Override
                    public void onComplete() {
                        finishOrGoToLogin();
                    }
                });
            }
        } else if (action == ApiAction.GET_ALL_AGREEMENT_LIST) {
            AgreementListResponse resp = (AgreementListResponse) response;
            // An empty or missing record list leaves the agreement container, the text and
            // agreementIds as they were.
            if (!AppUtil.isEmpty(resp.records)) {
                agreementContainer.setVisibility(View.VISIBLE);
                int size = resp.records.size();
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                agreementIds = "";
                for (int i = 0; i < size; i++) {
                    AgreementItem item = resp.records.get(i);
                    String name = item.name;
                    int start;
                    // The first item uses the opening sentence format, the last the closing format
                    // and any middle one the joining format; with a single record only the opening
                    // format is used. For example ids 4, 9 and 12 give agreementIds "4,9,12".
                    if (i == 0) {
                        // The first span starts at a fixed offset of 7 into the formatted opening
                        // text, so it covers just the name only when the resource puts exactly
                        // seven characters before it.
                        start = 7;
                        ssb.append(getString(R.string.phone_register_agreement, name));
                        agreementIds = Integer.toString(item.id);
                    } else if (i == size - 1) {
                        // Later spans start one character past the text already built, skipping
                        // the first character of the appended segment; with 20 characters built,
                        // the span runs from 21 to the new end.
                        start = ssb.length() + 1;
                        ssb.append(getString(R.string.phone_register_agreement_and_end, name));
                        agreementIds += "," + Integer.toString(item.id);
                    } else {
                        start = ssb.length() + 1;
                        ssb.append(getString(R.string.phone_register_agreement_and, name));
                        agreementIds += "," + Integer.toString(item.id);
                    }
                    ssb.setSpan(new AgreementSpan(item), start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                agreementText.setText(ssb);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Sources 1, 2 and 5 simply close this screen; any other value, including the default 0,
        // sends the exit broadcast and opens ProductActivity.
        if (fromSource == 1 || fromSource == 2 || fromSource == 5) {
            finish();
        } else {
            sendExitBroadcast();
            startActivity(new Intent(this, ProductActivity.class));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next_step:
                attemptRegister();
                break;
            case R.id.tv_have_account_goto_login:
                finishOrGoToLogin();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromSource = getIntent().getIntExtra("com.renvevan.tpm.extra.ACTIVITY_FROM", 0);
        setContentView(R.layout.activity_register);
        initViews();
        initListeners();
        // Run once here so the button starts disabled while the fields are empty, before any
        // listener has fired.
        updateNextButton();
        loadAgreements();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the verify view's countdown when the screen is destroyed.
        getVerifyView.cancelCountDown();
    }

    /**
     * Clickable part of the agreement sentence, tied to one agreement item.
     */
    class AgreementSpan extends ClickableSpan {
        private AgreementItem item;

        private AgreementSpan(AgreementItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View widget) {
            // Opens the agreement in WebActivity, titled with the item's name and pointed at the
            // REGISTER_AGREEMENT URL with the item's id as the id parameter.
            Intent goAgreement = new Intent(RegisterActivity.this, WebActivity.class);
            goAgreement.putExtra("com.renvevan.tpm.extra.TITLE", item.name);
            goAgreement.putExtra("com.renvevan.tpm.extra.URL", UrlHelper.createBuilder(ApiAction.REGISTER_AGREEMENT)
                    .addParam("id", item.id).build());
            startActivity(goAgreement);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Only the color is set and super is not called, so the link is drawn blue without the
            // default underline.
            ds.setColor(ColorUtils.blueColor);
        }
    }
}
