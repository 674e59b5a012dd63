/*
 * Button-like text view that, when clicked, asks its OnGetVerifyListener whether a code may be
 * requested and, if so, starts a Countdown built with 60 and shows the remaining count in its
 * text. While counting it stays disabled, and each tick rewrites the text through setCountText.
 * The finish path and cancelCountDown reset the text, re-enable the view and drop the timer, so a
 * later click can start a new countdown.
 */
package com.renvevan.tpm.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.renvevan.tpm.R;

import unnamed.Countdown;
import unnamed.UiHelper;

/**
 * 获取手机验证码按钮
 */
public class PhoneGetVerifyTextView extends TextView {
    /**
     * 没有读秒
     */
    private static final int NONE_COUNT_DOWN = 0;

    private Countdown countDownTimer;
    private Countdown.CountdownListener countDownCallback = new Countdown.CountdownListener() {
        @Override
        public void onFinish() {
            setCountText(NONE_COUNT_DOWN);
            // setCountText(NONE_COUNT_DOWN) has already cleared countDownTimer, so cancelCountDown
            // here only sets the idle text again.
            cancelCountDown();
            setEnabled(true);
        }

        @Override
        public void onTick(int totalTime, int remainingTime) {
            // Each tick shows remainingTime and keeps the button disabled.
            setCountText(remainingTime);
            setEnabled(false);
        }
    };
    private OnGetVerifyListener verifyListener;

    /**
     * @param context Context
     */
    public PhoneGetVerifyTextView(Context context) {
        this(context, null);
    }

    /**
     * @param context Context
     * @param attrs   AttributeSet
     */
    public PhoneGetVerifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown starts only when onVerifyRequested returns true;
                // onCountDownStart is called just before it starts.
                if (verifyListener != null && verifyListener.onVerifyRequested()) {
                    verifyListener.onCountDownStart();
                    startCountDown();
                }
            }
        });
    }

    /**
     * 启动60秒读秒，显示倒计时时间
     * setEnabled(false)
     */
    private void startCountDown() {
        // A countdown in progress keeps countDownTimer non-null, so a repeated click cannot start
        // a second one.
        if (countDownTimer == null) {
            countDownTimer = new Countdown(60);
            countDownTimer.setListener(countDownCallback);
            countDownTimer.start();
            this.setEnabled(false);
        }
    }

    /**
     * 记录当前读秒时间
     * 如果countTime为0，则setText(R.string.phone_number_get_verify);setEnabled(true);
     * 否则执行setEnabled(false);setText(R.string.phone_number_verify_count_down).
     *
     * @param countTime 读秒时间
     */
    private void setCountText(int countTime) {
        if (countTime == NONE_COUNT_DOWN) {
            setText(R.string.phone_number_get_verify);
            setEnabled(true);
            // Clearing the timer reference is what lets startCountDown run on the next click.
            countDownTimer = null;
            return;
        }
        setEnabled(false);
        setText(UiHelper.getFormattedString(R.string.phone_number_verify_count_down,
                countTime));
    }

    /**
     * 停止读秒，setText(R.string.phone_number_get_verify);
     */
    public void cancelCountDown() {
        // Stops a running timer, then resets the text, the enabled state and the timer reference;
        // with no timer it only resets the text.
        if (countDownTimer != null) {
            countDownTimer.stop();
        }
        setCountText(NONE_COUNT_DOWN);
    }

    /**
     * 设置监听器
     *
     * @param l 监听器
     */
    public void setOnGetPhoneVerifyListener(OnGetVerifyListener l) {
        verifyListener = l;
    }

    /**
     * 获取验证码监听器
     */
    public interface OnGetVerifyListener {
        /**
         * 校验是否可以获取验证码
         * @return 如果可以获取返回true，否则返回false，返回true时启动读秒
         */
        boolean onVerifyRequested();

        /**
         * 点击获取验证码后、启动读秒前回调
         */
        void onCountDownStart();
    }
}
