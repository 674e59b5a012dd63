/*
 * An EditText that sorts its own trimmed text into empty, too short, invalid in format, or
 * acceptable. The constructor reads the hint and length limits from XML, falls back to the
 * subclass defaults, and then registers the watcher. Each later text change runs the subclass hook
 * and sends the listener a CheckInfo built from getErrorType. isEmpty, hasError and
 * getErrorTextByInfo work the same result out again on demand, and getErrorHint turns it into a
 * message resource.
 */
package com.renvevan.tpm.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.renvevan.tpm.R;

import unnamed.SimpleTextWatcher;

/**
 * EditText that checks its own input. Subclasses give the format check, the default hint and the
 * length limits; screens ask isEmpty/hasError and show getErrorTextByInfo.
 */
public abstract class CheckEditText extends EditText {

    /**
     * These are the results of getErrorType, which checks in the order EMPTY, TOO_SHORT, INVALID
     * and returns NONE only when all three checks pass.
     */
    public enum ErrorType {
        NONE, EMPTY, TOO_SHORT, INVALID
    }

    /**
     * 输入变化时通知的当前校验结果
     */
    public static class CheckInfo {
        public final CheckEditText view;
        public final ErrorType errorType;

        public CheckInfo(CheckEditText view, ErrorType errorType) {
            this.view = view;
            this.errorType = errorType;
        }
    }

    public interface OnCheckEditTextChangeListener {
        void onCheckEditTextChanged(CheckInfo info);
    }

    /**
     * Holds at most one listener; a later setter call replaces it, and null stops notifications.
     */
    private OnCheckEditTextChangeListener changeListener;

    /**
     * Compared with the trimmed length. The default 0 never produces TOO_SHORT, because empty text
     * is reported as EMPTY first.
     */
    private int minLength;

    /**
     * Shared by the watcher's two callbacks. It is true from the first onTextChanged of an edit
     * until the next beforeTextChanged.
     */
    private boolean changeHandled;

    /**
     * Registered in the constructor. Removing and re-adding it (as PhoneCheckEditText does while it
     * rewrites the text) moves it behind the other watchers, so the same change can reach it twice;
     * only the first call counts.
     */
    protected TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            changeHandled = false;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (changeHandled) {
                return;
            }
            changeHandled = true;
            onInputTextChanged(s, start, before, count);
            if (changeListener != null) {
                changeListener.onCheckEditTextChanged(new CheckInfo(CheckEditText.this, getErrorType()));
            }
        }
    };

    public CheckEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // TextView already applies the platform attributes; only the missing hint and the length
        // limits are taken from here or from the subclass defaults.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckEditText);
        // These overrides run inside the CheckEditText constructor, before the subclass's own
        // field initializers, so they should return constants.
        if (!a.hasValue(R.styleable.CheckEditText_android_hint)) {
            setHint(getDefaultHint());
        }
        int maxLength = a.getInt(R.styleable.CheckEditText_android_maxLength, getDefaultMaxLength());
        // setFilters replaces every filter TextView installed, including the one from
        // android:maxLength, which is why the limit is rebuilt here from the same attribute.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        minLength = a.getInt(R.styleable.CheckEditText_minLength, getDefaultMinLength());
        a.recycle();
        // The watcher is added last, so text applied from the attributes during construction
        // produces no notification.
        addTextChangedListener(textWatcher);
    }

    /**
     * @return 格式是否正确（已去除首尾空白）
     */
    protected abstract boolean isValid();

    /**
     * @return 默认提示文字资源ID，xml未给 android:hint 时使用
     */
    protected abstract int getDefaultHint();

    /**
     * @return 默认最大长度，xml未给 android:maxLength 时使用
     */
    protected abstract int getDefaultMaxLength();

    /**
     * @return 默认最小长度，xml未给 minLength 时使用
     */
    protected int getDefaultMinLength() {
        return 0;
    }

    /**
     * @return 错误提示文字资源ID，NONE 时为0
     */
    protected int getErrorHint(ErrorType errorType) {
        return 0;
    }

    /**
     * Called on every text change, before the listener is notified.
     */
    protected void onInputTextChanged(CharSequence s, int start, int before, int count) {
    }

    private ErrorType getErrorType() {
        // Example: with minLength 6, the text "  abc " trims to "abc" of length 3 and yields
        // TOO_SHORT; isValid is only asked once the length check passes.
        String text = getText().toString().trim();
        if (text.length() == 0) {
            return ErrorType.EMPTY;
        }
        if (text.length() < minLength) {
            return ErrorType.TOO_SHORT;
        }
        if (!isValid()) {
            return ErrorType.INVALID;
        }
        return ErrorType.NONE;
    }

    public void setOnCheckEditTextChangeListener(OnCheckEditTextChangeListener listener) {
        this.changeListener = listener;
    }

    public boolean isEmpty() {
        return getText().toString().trim().length() == 0;
    }

    public boolean hasError() {
        return getErrorType() != ErrorType.NONE;
    }

    /**
     * @return 当前错误的提示文字，没有错误时为空字符串
     */
    public String getErrorTextByInfo() {
        int resId = getErrorHint(getErrorType());
        return resId != 0 ? getContext().getString(resId) : "";
    }
}
