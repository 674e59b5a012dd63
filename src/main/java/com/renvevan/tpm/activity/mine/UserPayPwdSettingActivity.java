/*
 * Offers two entries, modify pay password and forget pay password. Each click asks the server for
 * a page URL under its own action. When the reply's result is "Y", the URL opens in WebActivity
 * titled with that entry's label. Any other result opens nothing beyond what the superclass does.
 */
package com.renvevan.tpm.activity.mine;

import android.content.Intent;
import android.os.Bundle;

import com.renvevan.tpm.R;
import com.renvevan.tpm.activity.SuperActivity;
import com.renvevan.tpm.activity.WebActivity;
import com.renvevan.tpm.ui.CItemBar;

import unnamed.ApiAction;
import unnamed.BaseMode;
import unnamed.ForgetPayPwdUrlResponse;
import unnamed.ModifyPayPwdUrlResponse;

public class UserPayPwdSettingActivity extends SuperActivity implements CItemBar.OnItemBarClickListener {

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        getTitleBar().setTitle(R.string.user_pay_pwd_manager);
        getTitleBar().showLeftBar();
    }

    @Override
    public void onItemBarClick(CItemBar itemBar) {
        // Dispatches on the clicked bar's id; ids other than the two entries are ignored.
        switch (itemBar.getId()) {
            case R.id.user_pay_pwd_modify:
                requestModifyPayPwdUrl();
                break;
            case R.id.user_pay_pwd_forget:
                requestForgetPayPwdUrl();
                break;
        }
    }

    @Override
    public void onRequestSuccess(ApiAction requestType, BaseMode response, int tag) {
        // Common handling runs first; then each action's reply is cast to its own response type.
        super.onRequestSuccess(requestType, response, tag);
        if (requestType == ApiAction.MODIFY_PAY_PWD_URL) {
            ModifyPayPwdUrlResponse urlResponse = (ModifyPayPwdUrlResponse) response;
            if ("Y".equals(urlResponse.result)) {
                openWebPage(getString(R.string.user_pay_pwd_modify), urlResponse.redirect_url);
            }
        } else if (requestType == ApiAction.FORGET_PAY_PWD_URL) {
            ForgetPayPwdUrlResponse urlResponse = (ForgetPayPwdUrlResponse) response;
            if ("Y".equals(urlResponse.result)) {
                openWebPage(getString(R.string.user_pay_pwd_forget), urlResponse.redirect_url);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_pay_pwd_settting);

        CItemBar modifyItemBar = (CItemBar) findViewById(R.id.user_pay_pwd_modify);
        modifyItemBar.setOnItemBarClickListener(this);

        CItemBar forgetItemBar = (CItemBar) findViewById(R.id.user_pay_pwd_forget);
        forgetItemBar.setOnItemBarClickListener(this);
    }

    private void requestModifyPayPwdUrl() {
        // The loading state is keyed by action, and the query takes only this activity as its
        // callback, with no parameters.
        beginLoading(ApiAction.MODIFY_PAY_PWD_URL);
        ModifyPayPwdUrlResponse.queryModifyPayPwdUrl(this);
    }

    private void requestForgetPayPwdUrl() {
        beginLoading(ApiAction.FORGET_PAY_PWD_URL);
        ForgetPayPwdUrlResponse.queryForgetPayPwdUrl(this);
    }

    private void openWebPage(String title, String url) {
        // The title, URL and a fixed HTTP_REQUEST value of 2 travel as string-keyed extras read by
        // WebActivity.
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("com.renvevan.tpm.extra.TITLE", title);
        intent.putExtra("com.renvevan.tpm.extra.URL", url);
        intent.putExtra("com.renvevan.tpm.extra.HTTP_REQUEST", 2);
        startActivity(intent);
    }
}
