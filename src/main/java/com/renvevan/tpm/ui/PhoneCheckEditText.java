package com.renvevan.tpm.ui;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import com.renvevan.tpm.R;

import unnamed.StringUtils;

/**
 * 手机号校验EditText
 */
public class PhoneCheckEditText extends CheckEditText {

    /**
     * 手机号位数（不含空格）
     */
    private static final int maxPhoneLength = 11;

    /**
     * @param context  Context
     */
    public PhoneCheckEditText(Context context) {
        this(context, null);
    }

    /**
     * @param context Context
     * @param attrs   AttributeSet
     */
    public PhoneCheckEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_PHONE);

    }

    /**
     * 重置手机号码数字间的空格，按 3-4-4 分组
     *
     * @param text 待格式化文本
     * @return 新文本
     */
    private String formatPhone(String text) {
        // Strips all spaces, then regroups as 3-4-4: "13812345678" gives "138 1234 5678", and
        // "1381" gives "138 1". Three digits or fewer, or more than maxPhoneLength, come back
        // without spaces.
        text = text.replace(" ", "");
        if (text.length() > 3 && text.length() < 7) {
            text = text.substring(0, 3) + " " + text.substring(3, text.length());
        } else if (text.length() >= 7 && text.length() <= maxPhoneLength) {
            text = text.substring(0, 3) + " " + text.substring(3, 7) + " " + text.substring(7, text.length());
        }
        return text;
    }

    /**
     * 恢复光标位置
     *
     * @param text            手机格式化后的新文本
     * @param newCursorOffset EditText 新光标
     */
    private void restoreTextAndSelection(String text, int newCursorOffset) {
        // The watcher is removed while the text is replaced; otherwise setText would re-enter
        // onInputTextChanged.
        removeTextChangedListener(textWatcher);
        setText(text);
        setSelection(newCursorOffset);
        addTextChangedListener(textWatcher);
    }
    @Override
    protected int getErrorHint(ErrorType errorType) {
        if (errorType != ErrorType.NONE) {
            return R.string.phone_number_check_error_tips;
        }
        return super.getErrorHint(errorType);
    }

    @Override
    protected void onInputTextChanged(CharSequence s, int start, int before, int count) {
        String text = s.toString();
        String field = text.substring(start, start + count);
        // Inserted text containing spaces, such as a paste: the cursor goes after the inserted
        // digits, at their place in the regrouped text.
        if (before < count & field.contains(" ")) {
            String newText = formatPhone(text);
            int newCursorOffset = Math.min(formatPhone(text.substring(0, start + count)).length(), newText.length());
            restoreTextAndSelection(newText, newCursorOffset);
        } else {
            int cursorOffset = 0;
            if (before < count) {
                // Typing at 3 or 8 lands where a space gets inserted, so the cursor moves one
                // further: "138" plus "1" at 3 gives "138 1" with the cursor at 5.
                if (start == 3 || start == 8) {
                    cursorOffset = 1;
                }
            } else {
                if (before > count) {
                    // Deleting at 4 or 9 the last digit, the one after a space, makes that space
                    // disappear too: "138 1" minus the "1" gives "138" with the cursor at 3.
                    if ((start == 4 || start == 9) && text.length() == start) {
                        cursorOffset = -1;
                    }
                }
            }
            cursorOffset = cursorOffset + start + count;
            String newText = formatPhone(text);
            restoreTextAndSelection(newText, cursorOffset);
        }

    }

    @Override
    protected boolean isValid() {
        return StringUtils.isPhoneNumber(getPhoneText());
    }

    @Override
    protected int getDefaultHint() {
        return R.string.phone_number_hint;
    }

    @Override
    protected int getDefaultMaxLength() {
        // 11 digits plus the two grouping spaces.
        return 13;
    }

    /**
     * 返回纯数字手机号码，即两个空格变为空字符串
     *
     * @return 当输入框为空时，返回空字符串，否则返回去除前后空白字符，纯数字手机号字符串
     */
    public String getPhoneText() {
        return getText().toString().trim().replace(" ", "");
    }
}
