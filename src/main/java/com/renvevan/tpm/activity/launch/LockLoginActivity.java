/*
 * Shows a lock screen for an already known user: the avatar, nickname and phone come from the
 * session cache or a user-info request, and only a password is asked for. Login uses the stored
 * uid, and while the stored need-verify flag is set, each login first checks an image code through
 * a separate request and sends the login only from that request's success. All replies arrive
 * through onRequestSuccess and handleRequestError keyed by ApiAction, and the shared
 * InterfacePrefs flag decides whether the image code step applies. The nested layout listener
 * scrolls the form so the login button stays above the soft keyboard.
 */
package com.renvevan.tpm.activity.launch;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevan.tpm.App;
import com.renvevan.tpm.R;
import com.renvevan.tpm.activity.ProductActivity;
import com.renvevan.tpm.activity.SuperActivity;

import unnamed.ApiAction;
import unnamed.BaseMode;
import unnamed.InterfacePrefs;
import unnamed.LoginVerifyImage;
import unnamed.LoginVerifyImgCheck;
import unnamed.Login;
import unnamed.LogoutMode;
import unnamed.ImageUtils;
import unnamed.Logger;
import unnamed.PushUtils;
import unnamed.ResultCode;
import unnamed.StringUtils;
import unnamed.TipsDialog;
import unnamed.UiHelper;
import unnamed.UserInfoResponse;

/**
 * 锁定登录页
 * 
 */
public class LockLoginActivity extends SuperActivity implements View.OnClickListener {

	/**
	 * Read through userSession when the activity object is built; its need-verify flag keeps the
	 * demand for an image code across screens.
	 */
	private InterfacePrefs loginState = userSession.getInterfacePrefs();
	private View scrollContainer;
	private ImageView avatarView;
	private TextView nicknameView;
	private TextView phoneView;
	private EditText pwdEditText;
	private View imageVerifyContainer;
	private EditText imageVerifyEditText;
	private ImageView imageVerifyView;
	private Button nextButton;
	/**
	 * Mirrors whether the image code field is shown; set in onResume and in the login error dialog
	 * callback.
	 */
	private boolean verifyRequired = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_login);
		initViews();
		initListeners();
		setFinishOnBack(false);
	}

	private void onLoginSuccess(Login data) {
		userSession.setUid(data.uid);
		PushUtils.initPush(this);
		// The exit broadcast is sent before the product screen is opened with ACTIVITY_FROM 1.
		sendExitBroadcast();
		Intent intent = new Intent(this, ProductActivity.class);
		intent.putExtra("com.renvevan.tpm.extra.ACTIVITY_FROM", 1);
		startActivity(intent);
	}

	private void showUserInfo(UserInfoResponse data) {
		ImageUtils.loadImage(data.pic, avatarView, R.drawable.item_head90);
		phoneView.setText(data.bind_mobile);
		nicknameView.setText(data.nick_name);
	}

	private void initViews() {
		avatarView = (ImageView) findViewById(R.id.iv_head);
		nicknameView = (TextView) findViewById(R.id.tv_nickname);
		phoneView = (TextView) findViewById(R.id.tv_phone);
		// A cached profile is shown at once; otherwise it is fetched, and the USER_INFO success
		// both caches and shows it.
		UserInfoResponse data = userSession.getUserInfo();
		if (data != null) {
			showUserInfo(data);
		} else {
			requestUserInfo();
		}
		
		scrollContainer = findViewById(R.id.view_lock_login);
		pwdEditText = (EditText) findViewById(R.id.et_phone_pwd);
		imageVerifyContainer = findViewById(R.id.view_phone_image_verify);
		imageVerifyEditText = (EditText) findViewById(R.id.et_phone_image_verify);
		imageVerifyView = (ImageView) findViewById(R.id.iv_phone_image_verify);
		nextButton = (Button) findViewById(R.id.btn_next_step);
		nextButton.setText(R.string.login_next_phone);
	}

	private void requestUserInfo() {
		UserInfoResponse.UserInfoRequest request = new UserInfoResponse.UserInfoRequest();
		request.uid = userSession.getUid();
		UserInfoResponse.requestUserInfo(request, this);
	}

	private void initListeners() {
		scrollContainer.getViewTreeObserver().addOnGlobalLayoutListener(
				new LockLoginKeyboardListener());

		findViewById(R.id.iv_nav_close).setOnClickListener(this);
		imageVerifyView.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		findViewById(R.id.tv_switch).setOnClickListener(this);
		findViewById(R.id.tv_forget_password).setOnClickListener(this);
	}

	private void requestVerifyImage() {
		beginLoading(ApiAction.GET_LOGIN_VERIFY_IMG);
		// The image is requested at 130 by 44 dp converted to pixels, and drawn into
		// imageVerifyView on success.
		LoginVerifyImage.requestLoginVerifyImage(UiHelper.dp2px(130.0F),
				UiHelper.dp2px(44.0F), this);
	}

	private void onNextClick() {
		// Validation uses the trimmed text: it must be non-blank and pass isAlnum6To18, else a tip
		// is shown and nothing is sent.
		String pwd = pwdEditText.getText().toString().trim();
		if (StringUtils.isBlank(pwd) || !StringUtils.isAlnum6To18(pwd)) {
			showMessageRes(R.string.phone_pwd_check_error_tips);
			return;
		}

		// The image code is validated only while its field is shown, and must pass isAlnum4.
		if (verifyRequired) {
			String verify = imageVerifyEditText.getText().toString().trim();
			if (StringUtils.isBlank(verify) || !StringUtils.isAlnum4(verify)) {
				showMessageRes(R.string.phone_image_verify_check_error_tips);
				return;
			}
		}

		// Branches on the stored flag rather than verifyRequired; with the flag set, login runs
		// only after CHECK_LOGIN_VERIFY_IMG succeeds.
		if (loginState.isNeedVerify()) {
			checkVerifyImage();
		} else {
			doLogin();
		}
	}

	private void checkVerifyImage() {
		beginLoading(ApiAction.CHECK_LOGIN_VERIFY_IMG);
		LoginVerifyImgCheck.LoginVerifyImgCheckRequest request = new LoginVerifyImgCheck.LoginVerifyImgCheckRequest();
		request.code = imageVerifyEditText.getText().toString();
		request.UUID = userSession.getUUID();
		LoginVerifyImgCheck.checkLoginVerifyImg(request, this);
	}

	private void doLogin() {
		beginLoading(ApiAction.LOGIN);
		Login.LoginRequest request = new Login.LoginRequest();
		// The stored uid, turned into a string, is the login id here, unlike the phone number
		// LoginActivity sends.
		request.logInID = "" + userSession.getUid();
		request.password = StringUtils.encodeText(pwdEditText.getText().toString());
		// Sent as-is; LoginActivity sends 2 instead.
		request.logInType = 6;
		request.version_client = App.getInstance().getVersionName();
		Login.login(request, this);
	}

	private void gotoForgetPwd() {
		startActivity(new Intent(this, ForgetPwdActivity.class));
	}

	private void switchAccount() {
		// Logs out on the server and in the session before opening LoginActivity, so the next
		// login starts without the old user.
		logout();
		gotoLoginActivity();
	}

	private void logout() {
		LogoutMode.logout(this);
		userSession.logout();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume rereads the flag, so a flag set elsewhere shows the image field and fetches
		// a new image when the user returns here.
		if (loginState.isNeedVerify()) {
			verifyRequired = true;
			imageVerifyContainer.setVisibility(View.VISIBLE);
			requestVerifyImage();
		} else {
			verifyRequired = false;
			imageVerifyContainer.setVisibility(View.GONE);
		}
	}

	private void gotoLoginActivity() {
		Intent intent = new Intent(this, LoginActivity.class);
		// ACTIVITY_FROM 6 is neither 2 nor 3, so back on LoginActivity sends the exit broadcast
		// and opens the product screen rather than just finishing.
		intent.putExtra("com.renvevan.tpm.extra.ACTIVITY_FROM", 6);
		startActivity(intent);
	}

	@Override
	public int handleRequestError(ApiAction action, final int code,
			String message, int sender) {
		// Returns 0 for login and image fetch failures, which this screen reports itself, and 1
		// otherwise.
		int result = 1;
		if (action == ApiAction.LOGIN) {
			new TipsDialog.Builder(this).setTitle(message)
					.setPositiveButtonRes(R.string.btn_confirm, new TipsDialog.Callback() {

						@Override
						public void onButtonClick(int which) {
							// Only when the dialog is confirmed and the code equals
							// PWD_FAIL_OVER_TIME is the flag saved and an image fetched; other
							// login errors just show the message.
							if (code == ResultCode.PWD_FAIL_OVER_TIME
									.getCode()) {
								loginState.saveNeedVerify(true);
								verifyRequired = true;
								imageVerifyContainer.setVisibility(View.VISIBLE);
								requestVerifyImage();
							}
						}
					}).build().show();
			result = 0;
		} else if (action == ApiAction.GET_LOGIN_VERIFY_IMG) {
			showMessageRes(R.string.phone_get_verify_fail_tips);
			result = 0;
		} else if (action == ApiAction.CHECK_LOGIN_VERIFY_IMG) {
			// A failed image check fetches a new image, and the result stays 1.
			requestVerifyImage();
		}
		return result;
	}

	@Override
	public void onRequestSuccess(ApiAction action, BaseMode data,
			int requestCode) {
		if (action == ApiAction.USER_INFO) {
			UserInfoResponse info = (UserInfoResponse) data;
			userSession.saveUserInfo(info);
			showUserInfo(info);
		} else if (action == ApiAction.LOGIN) {
			onLoginSuccess((Login) data);
		} else if (action == ApiAction.CHECK_LOGIN_VERIFY_IMG) {
			// A passed image check leads straight to the login request, finishing the two-step
			// chain begun in onNextClick.
			doLogin();
		} else if (action == ApiAction.GET_LOGIN_VERIFY_IMG) {
			BaseMode.ByteArrayMode mode = (BaseMode.ByteArrayMode) data;
			ImageUtils.setImage(mode, imageVerifyView);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_nav_close) {
			// Closing logs out, sends the exit broadcast and opens the product screen.
			logout();
			sendExitBroadcast();
			startActivity(new Intent(this, ProductActivity.class));
		} else if (v.getId() == R.id.iv_phone_image_verify) {
			requestVerifyImage();
		} else if (v.getId() == R.id.btn_next_step) {
			onNextClick();
		} else if (v.getId() == R.id.tv_switch) {
			switchAccount();
		} else if (v.getId() == R.id.tv_forget_password) {
			gotoForgetPwd();
		}
	}

	/**
	 * 键盘状态监听类
	 */
	class LockLoginKeyboardListener implements ViewTreeObserver.OnGlobalLayoutListener {

		/**
		 * True after the form was scrolled for the keyboard, so the scroll is applied once while
		 * the keyboard shows and undone once when it hides.
		 */
		private boolean scrolled;

		@Override
		public void onGlobalLayout() {
			// When the visible frame's bottom is above the decor view's height, the keyboard or
			// another inset covers the lower part of the window.
			int screenHeight = getWindow().getDecorView().getHeight();
			Rect rect = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

			Logger.debug("LockLoginActivity", "screenHeight = " + screenHeight);
			Logger.debug("LockLoginActivity", "rect.bottom = " + rect.bottom);

			int[] location = new int[2];
			nextButton.getLocationOnScreen(location);
			// The button's top on screen plus the margin_dpi_55 dimension gives the edge that must
			// stay visible.
			int height = location[1]
					+ getResources().getDimensionPixelSize(
							R.dimen.margin_dpi_55);
			Logger.debug("LockLoginActivity", "height = " + height);
			if (screenHeight > rect.bottom) {
				if (!scrolled && height > rect.bottom) {
					// Scrolls up by the overlap: visible bottom 1100 and a computed edge of 1365
					// scroll by 265 px.
					scrollContainer.scrollBy(0, height - rect.bottom);
					scrolled = true;
				}
			} else {
				if (scrolled) {
					// With the full height visible again, the scroll is reset to the top.
					scrollContainer.scrollTo(0, 0);
					scrolled = false;
				}
			}
		}
	}
}
