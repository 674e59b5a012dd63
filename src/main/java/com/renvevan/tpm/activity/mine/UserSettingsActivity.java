/*
 * Settings screen that opens the phone login setting or the about page, or logs out. The phone
 * setting screen needs cached user info: without it, openPhoneSetting requests the info, and
 * onRequestSuccess stores the response and calls openPhoneSetting again. Logging out clears the
 * session and then opens the login screen.
 */
package com.renvevan.tpm.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.renvevan.tpm.R;
import com.renvevan.tpm.activity.SuperActivity;
import com.renvevan.tpm.activity.launch.LoginActivity;
import com.renvevan.tpm.ui.CItemBar;
import com.renvevan.tpm.ui.CItemBar.OnItemBarClickListener;

import unnamed.ApiAction;
import unnamed.BaseMode;
import unnamed.LogoutMode;
import unnamed.UserInfoResponse;
import unnamed.UserInfoResponse.UserInfoRequest;

public class UserSettingsActivity extends SuperActivity implements OnClickListener, OnItemBarClickListener {


	private void openPhoneSetting() {

		// With no cached info it fetches the info first instead of opening the screen.
		if (userSession.getUserInfo() != null) {
			startActivity(new Intent(this, UserPhoneSettingActivity.class));
		}
		else {
			requestUserInfo();
		}

	}

	/**
	 * 请求用户信息
	 */
	private void requestUserInfo() {
		beginLoading(ApiAction.USER_INFO);
		UserInfoRequest request = new UserInfoRequest();
		request.uid = userSession.getUid();
		UserInfoResponse.requestUserInfo(request, this);
	}

	private void openAbout() {
		startActivity(new Intent(this, UserAboutActivity.class));
	}

	private void logout() {
		// The logout call is made before the local session is cleared.
		LogoutMode.logout(UserSettingsActivity.this);
		userSession.logout();
	}

	private void openLogin() {
		Intent intent = new Intent(UserSettingsActivity.this, LoginActivity.class);
		// Tells the login screen which caller opened it, using code 6.
		intent.putExtra("com.renvevan.tpm.extra.ACTIVITY_FROM", 6);
		startActivity(intent);
	}

	@Override
	protected void setupTitleBar() {
		super.setupTitleBar();
		getTitleBar().setTitle(R.string.user_setting);
		getTitleBar().showLeftBar();
	}

	@Override
	public void onItemBarClick(CItemBar bar) {
		switch (bar.getId()) {
		case R.id.user_phone_login:
			openPhoneSetting();
			break;

		case R.id.user_about:
			openAbout();
			break;
		}

	}

	@Override
	public void onRequestSuccess(ApiAction action, BaseMode data, int requestCode) {
		// The superclass handles the response first; only USER_INFO results are handled here.
		super.onRequestSuccess(action, data, requestCode);
		if (action == ApiAction.USER_INFO) {
			UserInfoResponse response = (UserInfoResponse) data;
			userSession.saveUserInfo(response);
			// Retries the open, now with the saved info.
			openPhoneSetting();
		}
	}

	@Override
	public void onClick(View arg0) {

		switch (arg0.getId()) {
		case R.id.user_quit:
			// The session is cleared before the login screen starts.
			logout();
			openLogin();
			break;

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		((CItemBar) findViewById(R.id.user_phone_login)).setOnItemBarClickListener(this);
		((CItemBar) findViewById(R.id.user_about)).setOnItemBarClickListener(this);
		((TextView) findViewById(R.id.user_quit)).setOnClickListener(this);
	}

}
