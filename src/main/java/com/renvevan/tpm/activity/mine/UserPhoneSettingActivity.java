/*
 * Shows the phone login settings: the bound phone number plus entries leading to
 * UserModifyPhoneActivity and UserModifyPwdActivity. The number is read from the session's cached
 * user info on every resume. That way a value saved by the modify flow shows when that flow
 * navigates back here.
 */
package com.renvevan.tpm.activity.mine;

import android.content.Intent;
import android.os.Bundle;

import com.renvevan.tpm.R;
import com.renvevan.tpm.activity.SuperActivity;
import com.renvevan.tpm.ui.CItemBar;

import unnamed.UserInfoResponse;

public class UserPhoneSettingActivity extends SuperActivity implements CItemBar.OnItemBarClickListener {
    /**
     * Kept as a field because onResume updates it after onCreate.
     */
    private CItemBar phoneItemBar;

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        getTitleBar().setTitle(R.string.user_phone_login_setting);
        getTitleBar().showLeftBar();
    }

    @Override
    public void onItemBarClick(CItemBar itemBar) {
        if (itemBar.getId() == R.id.user_phone_number) {
            openModifyPhone();
        } else if (itemBar.getId() == R.id.user_modify_pwd) {
            openModifyPwd();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login_setting);

        phoneItemBar = (CItemBar) findViewById(R.id.user_phone_number);
        phoneItemBar.setOnItemBarClickListener(this);

        CItemBar pwdItemBar = (CItemBar) findViewById(R.id.user_modify_pwd);
        pwdItemBar.setOnItemBarClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The number is read in onResume, not onCreate, so changes made on other screens show on
        // return. A null info or a null bind_mobile leaves the bar unchanged, while an empty
        // string is shown as empty.
        UserInfoResponse infoResponse = userSession.getUserInfo();
        if (infoResponse != null && infoResponse.bind_mobile != null) {
            phoneItemBar.setContent(infoResponse.bind_mobile);
            phoneItemBar.setShowDetail(true);
        }
    }

    private void openModifyPhone() {
        Intent intent = new Intent(this, UserModifyPhoneActivity.class);
        startActivity(intent);
    }

    private void openModifyPwd() {
        Intent intent = new Intent(this, UserModifyPwdActivity.class);
        startActivity(intent);
    }
}
