/*
 * Lets the user set or reset a nickname and sends it to the server. The save button is enabled
 * only while the input is non-empty, and input errors are shown instead of sending. On a "Y"
 * result the cached user info gets the new nickname and the page returns RESULT_OK. The caller
 * chooses reset mode through an Intent flag, which picks the title and shows the error notice.
 */
package com.renvevan.tpm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvevan.tpm.R;
import com.renvevan.tpm.ui.CheckEditText;
import com.renvevan.tpm.ui.NickNameCheckEditText;

import unnamed.BaseMode;
import unnamed.SetNickname;
import unnamed.UserInfoResponse;
import unnamed.ApiAction;

/**
 * 设置昵称页面
 */
public class SetNickNameActivity extends SuperActivity implements CheckEditText.OnCheckEditTextChangeListener {

    /**
     * 用户昵称输入框
     */
    private NickNameCheckEditText nickNameInput;

    /**
     * 用户昵称
     */
    private String nickName;

    /**
     * 下一步按钮
     */
    private Button nextButton;
    
    /**
     * 是否是重新设置昵称
     */
    private boolean isResetMode;

    /**
     * 判断按钮状态
     */
    private void updateNextButton() {
        // Re-run on every input change and once at the end of onCreate, so the starting button
        // state matches the input.
        nextButton.setEnabled(!nickNameInput.isEmpty());
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        nickNameInput = (NickNameCheckEditText) findViewById(R.id.et_nickname);
        nextButton = (Button) findViewById(R.id.btn_next_step);
        nextButton.setText(R.string.btn_save);
        TextView textView = (TextView) findViewById(R.id.tv_error_notice);
        // isResetMode must already be set by setupTitleBar, or the notice stays hidden.
        if(isResetMode){
        	textView.setVisibility(View.VISIBLE);
        }else{
        	textView.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化事件
     */
    private void initListeners() {
        nickNameInput.setOnCheckEditTextChangeListener(this);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * 提交昵称
     */
    private void submit() {
        if (nickNameInput.hasError()) { // 输入内容有误
            showMessage(nickNameInput.getErrorTextByInfo());
        } else {
            // Text is trimmed before sending; for example " bob " is sent as "bob".
            nickName = nickNameInput.getText().toString().trim();
            requestSetNickName();
        }
    }

    /**
     * 请求昵称设置
     */
    private void requestSetNickName() {
        // 设置昵称
        beginLoading(ApiAction.SET_NICKNAME);
        SetNickname.SetNicknameRequest request = new SetNickname.SetNicknameRequest();
        request.nickname = nickName;
        SetNickname.requestSetNickname(request, SetNickNameActivity.this);
    }

    @Override
    public int handleRequestError(ApiAction requestType, int errorCode, String error, int code) {
        if (ApiAction.SET_NICKNAME == requestType) {
            // Nickname errors return 1 without reaching the base handler; other actions go through
            // it.
            return 1;
        }
        return super.handleRequestError(requestType, errorCode, error, code);
    }
    
    @Override
    protected void setupTitleBar() {
    	super.setupTitleBar();
        // The flag is read here because initViews depends on it.
        isResetMode = getIntent().getBooleanExtra("com.renvevan.tpm.extra.RESET_NICK_NAME", false);
        if(isResetMode){
        	getTitleBar().setTitle(R.string.reset_nick_name_title);
        }else{
        	getTitleBar().setTitle(R.string.set_nick_name_title);
        }
    }

    @Override
    public void onCheckEditTextChanged(CheckEditText.CheckInfo textChangeInfo) {
        updateNextButton();
    }

    @Override
    public void onRequestSuccess(ApiAction requestType, BaseMode object, int code) {
        super.onRequestSuccess(requestType, object, code);
        if (ApiAction.SET_NICKNAME == requestType) {
            SetNickname response = (SetNickname) object;
            // A result other than "Y" leaves the page open with the input kept.
            if ("Y".equals(response.result)) {
                // 更新本地用户信息
                UserInfoResponse user = userSession.getUserInfo();
                // The saved nickname is the trimmed value that was sent.
                user.nick_name = nickName;
                userSession.saveUserInfo(user);
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nickname);
        initViews();
        initListeners();
        setFinishOnBack(false);
        updateNextButton();
    }
}
