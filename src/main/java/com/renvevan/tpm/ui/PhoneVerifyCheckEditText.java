/*
 * CheckEditText variant for a numeric code of at most 6 characters. Its validity is decided by
 * StringUtils.isAlnum6 on the trimmed text, and it shows one fixed error tip for any error type
 * other than NONE.
 */
package com.renvevan.tpm.ui;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import com.renvevan.tpm.R;

import unnamed.StringUtils;

/**
 * 手机验证码校验EditText
 */
public class PhoneVerifyCheckEditText extends CheckEditText {

    /**
     * @param context  Context
     */
    public PhoneVerifyCheckEditText(Context context) {
        this(context, null);
    }

    /**
     * @param context Context
     * @param attrs   AttributeSet
     */
    public PhoneVerifyCheckEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The number input type only chooses the keyboard; acceptance is decided by isValid.
        setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    @Override
    protected int getErrorHint(ErrorType errorType) {
        if (errorType != ErrorType.NONE) {
            return R.string.phone_number_check_error_tips11;
        }
        return super.getErrorHint(errorType);
    }

    @Override
    protected boolean isValid() {
        return StringUtils.isAlnum6(getText().toString().trim());
    }

    @Override
    protected int getDefaultHint() {
        return R.string.phone_number_verify_hint;
    }

    @Override
    protected int getDefaultMaxLength() {
        return 6;
    }
}
