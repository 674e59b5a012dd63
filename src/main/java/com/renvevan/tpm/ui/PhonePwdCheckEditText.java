/*
 * CheckEditText variant for a password of 6 to 18 characters. Input is masked from construction,
 * and validity comes from StringUtils.isAlnum6To18 on the trimmed text. hidePassword and
 * showPassword switch between masked and plain display.
 */
package com.renvevan.tpm.ui;

import android.content.Context;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;

import com.renvevan.tpm.R;

import unnamed.StringUtils;

/**
 * 密码EditText
 */
public class PhonePwdCheckEditText extends CheckEditText {

    /**
     * @param context  Context
     */
    public PhonePwdCheckEditText(Context context) {
        this(context, null);
    }

    /**
     * @param context Context
     * @param attrs   AttributeSet
     */
    public PhonePwdCheckEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        // Starts masked, so the text stays hidden until showPassword is called.
        hidePassword();
    }

    @Override
    protected int getErrorHint(ErrorType errorType) {
        // Any error type other than NONE shows the password tip; NONE defers to the base class.
        if (errorType != ErrorType.NONE) {
            return R.string.phone_pwd_check_error_tips;
        }
        return super.getErrorHint(errorType);
    }

    @Override
    protected boolean isValid() {
        return StringUtils.isAlnum6To18(getText().toString().trim());
    }

    /**
     * 隐藏密码
     */
    public void hidePassword() {
        // The selection is saved before and restored after changing the transformation method, so
        // toggling visibility leaves the cursor and any selected range where they were.
        int i = getSelectionStart();
        int j = getSelectionEnd();
        setTransformationMethod(PasswordTransformationMethod.getInstance());
        setSelection(i, j);
    }

    /**
     * 显示明文密码
     */
    public void showPassword() {
        int i = getSelectionStart();
        int j = getSelectionEnd();
        setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        setSelection(i, j);
    }

    @Override
    protected int getDefaultHint() {
        return R.string.phone_password_hint;
    }

    @Override
    protected int getDefaultMaxLength() {
        return 18;
    }

    @Override
    protected int getDefaultMinLength() {
        return 6;
    }
}
