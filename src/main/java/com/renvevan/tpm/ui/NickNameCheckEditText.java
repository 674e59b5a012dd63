/*
 * Nickname input that narrows the base checked field to plain text, with its own hint, length
 * limits and error message.
 */
package com.renvevan.tpm.ui;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import com.renvevan.tpm.R;

import unnamed.StringUtils;

/**
 * Nickname field: 2 to 6 characters by default, checked by StringUtils.isChineseName.
 */
public class NickNameCheckEditText extends CheckEditText {

	public NickNameCheckEditText(Context context) {
		this(context, null);

	}

	public NickNameCheckEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputType(InputType.TYPE_CLASS_TEXT);
	}

	@Override
	protected boolean isValid() {
		// The text is trimmed first, so leading or trailing spaces do not affect the check.
		String name = getText().toString().trim();
		return StringUtils.isChineseName(name);
	}

	@Override
	protected int getErrorHint(CheckEditText.ErrorType errorType) {
		// NONE keeps the base hint; every other error type maps to the single nickname message.
		if (errorType == CheckEditText.ErrorType.NONE) {
			return super.getErrorHint(errorType);
		}
		return R.string.nick_name_check_error_tips;
	}

	@Override
	protected int getDefaultMaxLength() {
		return 6;
	}

	@Override
	protected int getDefaultHint() {
		return R.string.nick_name_hint;
	}

	@Override
	protected int getDefaultMinLength() {
		return 2;
	}
}
