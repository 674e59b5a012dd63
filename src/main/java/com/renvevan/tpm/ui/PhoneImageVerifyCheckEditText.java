/*
 * CheckEditText variant for a text entry of at most 4 characters. Its validity is decided by
 * StringUtils.isAlnum4 on the trimmed text, and it shows one fixed error tip for any error type
 * other than NONE.
 */
package com.renvevan.tpm.ui;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import com.renvevan.tpm.R;

import unnamed.StringUtils;

/**
 * 图片验证EditText
 */
public class PhoneImageVerifyCheckEditText extends CheckEditText {
    /**
     * @param context  Context
     */
    public PhoneImageVerifyCheckEditText(Context context) {
        this(context, null);
    }

    /**
     * @param context Context
     * @param attrs   AttributeSet
     */
    public PhoneImageVerifyCheckEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_TEXT);
    }

    @Override
    protected int getErrorHint(ErrorType errorType) {
        // Every error type other than NONE maps to the same tip; NONE falls back to the base
        // class.
        if (errorType != ErrorType.NONE) {
            return R.string.phone_image_verify_check_error_tips;
        }
        return super.getErrorHint(errorType);
    }

    @Override
    protected boolean isValid() {
        return StringUtils.isAlnum4(getText().toString().trim());
    }

    @Override
    protected int getDefaultHint() {
        return R.string.phone_verify_hint;
    }

    @Override
    protected int getDefaultMaxLength() {
        return 4;
    }
}
