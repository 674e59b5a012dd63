/*
 * Runs a chain of server checks after login, each started when the previous one answers: unsigned
 * agreements, user info and nickname, pay-password status, a stock pre-buy check and finally an
 * ad. The success and error callbacks of each step pick the next step. The agreement, nickname and
 * activation pages re-enter the chain through onActivityResult. Risk and contact dialogs either
 * continue to the ad step or leave for another page, and the ad step ends by finishing the
 * activity. A nickname page closed without success logs the user out.
 */
package com.renvevan.tpm.activity;

import android.content.Intent;
import android.os.Bundle;

import com.renvevan.tpm.R;

import unnamed.AdInfo;
import unnamed.BaseMode;
import unnamed.PreBuyCheck;
import unnamed.MsgPrepare;
import unnamed.RiskConfirmResponse;
import unnamed.IsSetPayPwdResponse;
import unnamed.SetPayPwdUrlResponse;
import unnamed.ApiAction;
import unnamed.LogoutMode;
import unnamed.StringUtils;
import unnamed.UiHelper;
import unnamed.TipsDialog;
import unnamed.UnsignedProtocolResponse;
import unnamed.UserInfoResponse;

/**
 * 登陆后准备登陆页面（交易密码/签约协议/确认风险）
 */
public class LoginPrepareActivity extends SuperActivity {

    /**
     * 签约协议申请码
     */
    public static final int REQUEST_SIGN_AGREEMENT = ++DEFAULT_CODE;

    /**
     * 设置昵称申请码
     */
    public static final int REQUEST_SET_NICK_NAME = ++DEFAULT_CODE;

    /**
     * 确定产品交易
     */
    public static final int REQUEST_CONFIRM_PRODUCT = ++DEFAULT_CODE;

    /**
     * 激活账户
     */
    public static final int REQUEST_ACTIVATE_ACCOUNT = ++DEFAULT_CODE;

    /**
     * 是否是策略分析过来的
     */
    private boolean fromStrategy = false;

    /**
     * 判断是不是第一次调用用户信息接口
     */
    private boolean firstLoad = true;

    /**
     * 启动设置昵称
     * @param code {@link UserInfoResponse#nicknm_status}
     */
    private void startSetNickName(int code) {
        // nicknm_status 2 sets the reset flag, which makes the nickname page use the reset title
        // and show its error notice. Any other value opens it in plain set mode.
        Intent intent = new Intent(this, SetNickNameActivity.class);
        intent.putExtra("com.renvevan.tpm.extra.RESET_NICK_NAME", code == 2);
        startActivityForResult(intent, REQUEST_SET_NICK_NAME);
    }

    /**
     * 处理广告逻辑
     */
    private void handleAd(final AdInfo ad) {
        // Both buttons finish the activity; only the second one follows the ad link first.
        UiHelper.showAdDialog(this, ad.ad_id, new TipsDialog.Callback() {
            @Override
            public void onButtonClick(int id) {
                finish();
            }
        }, new TipsDialog.Callback() {
            @Override
            public void onButtonClick(int id) {
                handleAdLink(ad);
                finish();
            }
        });
    }

    /**
     * 获取广告信息
     */
    private TipsDialog.Callback refreshAdCallback = new TipsDialog.Callback() {
        // Shared continuation used by the risk, inform and contact dialogs; pressing it skips
        // ahead to the ad step.
        @Override
        public void onButtonClick(int id) {
            requestAdInfo();
        }
    };

    /**
     * 显示风险声明对话框
     * @param check 预交易检查参数
     */
    private void showRiskDialog(final PreBuyCheck check) {
        UiHelper.showRiskNotice(this, check, refreshAdCallback, new TipsDialog.Callback() {
            @Override
            public void onButtonClick(int id) {
                // Both success and error of this confirm request continue to the ad step.
                beginLoading(ApiAction.CONFIRM_RISK);
                RiskConfirmResponse.RiskConfirmRequest request = new RiskConfirmResponse.RiskConfirmRequest();
                request.msg_id = check.msg_id;
                RiskConfirmResponse.requestRiskConfirm(request, LoginPrepareActivity.this);
            }
        });
    }

    /**
     * 处理风险评测原因
     * @param check 预检查信息
     * @param riskCode 风险类型代码
     */
    private void handleRiskReason(final PreBuyCheck check, final int riskCode) {
        // riskCode is passed through to the quota page: reason 1 calls this with 2 and reason 6
        // with 1. The second button leaves the chain for that page and finishes.
        UiHelper.showAuthNotice(this, check, new TipsDialog.Callback() {
            @Override
            public void onButtonClick(int id) {
                // For reason 6 this turns the prompt off, so later checks skip it (see the
                // needShowAuthC branch).
                if (check.reason == 6) {
                    userSession.getUserPrefs().markShowAuthC();
                }
                requestAdInfo();
            }
        }, new TipsDialog.Callback() {
            @Override
            public void onButtonClick(int id) {
                UiHelper.startUserQuotaActivity(LoginPrepareActivity.this, riskCode);
                finish();
            }
        });
    }

    /**
     * 签约协议信息
     * @param item 签约协议信息
     */
    private void startSignAgreement(UnsignedProtocolResponse.UnsignedProtocolItem item) {
        Intent intent = new Intent(this, SignAgreementActivity.class);
        intent.putExtra("com.renvevan.tpm.extra.UNSIGN_AGREEMENT", item);
        intent.putExtra("com.renvevan.tpm.extra.TYPE", 0);
        startActivityForResult(intent, REQUEST_SIGN_AGREEMENT);
    }

    /**
     * 查询未签署协议
     */
    private void queryUnsignedProtocols() {
        // 获取是否有未签署协议
        beginLoading(ApiAction.PROTOCOL_UNSIGNED);
        UnsignedProtocolResponse.UnsignedProtocolRequest request = new UnsignedProtocolResponse.UnsignedProtocolRequest();
        request.prd_type = 0;
        request.user_type = 1;
        UnsignedProtocolResponse.queryUnsignedProtocols(request, this);
    }

    /**
     * 广告跳转
     * @param ad 点击广告信息
     */
    private void handleAdLink(AdInfo ad) {
        // linktype 3 opens product fragment 1, and otherwise a non-blank ad_connect opens the web
        // page. With neither, nothing opens, but the caller still finishes.
        if (ad.linktype == 3) {
            UiHelper.openProductFragment(this, 1);
        } else if (!StringUtils.isBlank(ad.ad_connect)) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("com.renvevan.tpm.extra.TITLE", ad.title);
            intent.putExtra("com.renvevan.tpm.extra.URL", ad.ad_connect);
            intent.putExtra("com.renvevan.tpm.extra.HTTP_REQUEST", 2);
            // FINISH_DIRECT is true only when redirect_flag is 1.
            intent.putExtra("com.renvevan.tpm.extra.FINISH_DIRECT", ad.redirect_flag == 1);
            startActivity(intent);
        }
    }

    /**
     * 反馈风险反馈信息
     * @param check 风险反馈
     */
    private void showRiskConfirm(PreBuyCheck check) {
        UiHelper.showRiskInform(this, check, new TipsDialog.Callback() {
            @Override
            public void onButtonClick(int id) {
                // After this, reason 3 no longer shows the inform dialog (needAuthInform).
                userSession.getUserPrefs().markAuthInform();
                requestAdInfo();
            }
        }, refreshAdCallback);
    }

    /**
     * 显示激活账户页面
     */
    private void openActivationWeb(String url) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("com.renvevan.tpm.extra.TITLE", getString(R.string.user_pot_account_active_title));
        intent.putExtra("com.renvevan.tpm.extra.URL", url);
        intent.putExtra("com.renvevan.tpm.extra.HTTP_REQUEST", 2);
        // Started for result; onActivityResult runs the pre-buy check whatever result code comes
        // back.
        startActivityForResult(intent, REQUEST_ACTIVATE_ACCOUNT);
    }

    /**
     * 显示联系电话对话框
     * @param check 预交易检查信息
     */
    private void showContactPhone(final PreBuyCheck check) {
        UiHelper.showCxNotice(this, check, refreshAdCallback, new TipsDialog.Callback() {
            @Override
            public void onButtonClick(int id) {
                // Confirming the number dials it and finishes. Cancelling either dialog continues
                // to the ad step.
                UiHelper.showConfirmDialog(LoginPrepareActivity.this, check.tel, refreshAdCallback, new TipsDialog.Callback() {
                    @Override
                    public void onButtonClick(int id) {
                        UiHelper.dialPhone(LoginPrepareActivity.this, check.tel);
                        finish();
                    }
                });
            }
        });
    }

    /**
     * 请求用户信息
     */
    private void requestUserInfo() {
        beginLoading(ApiAction.USER_INFO);
        UserInfoResponse.UserInfoRequest request = new UserInfoResponse.UserInfoRequest();
        request.uid = userSession.getUid();
        UserInfoResponse.requestUserInfo(request, this);
    }

    /**
     * 查询是否设置了交易密码
     */
    private void queryIsSetPayPwd() {
        beginLoading(ApiAction.IS_SET_PAY_PWD);
        IsSetPayPwdResponse.queryIsSetPayPwd(this);
    }

    /**
     * 请求设置交易密码地址
     */
    private void requestPayPwdUrl() {
        beginLoading(ApiAction.SET_PAY_PWD_URL);
        SetPayPwdUrlResponse.querySetPayPwdUrl(this);
    }

    /**
     * 预交易检查
     */
    private void checkProductPreBuy() {
        beginLoading(ApiAction.PRODUCT_PRE_BUY_CHECK);
        PreBuyCheck.PreBuyCheckRequest request = new PreBuyCheck.PreBuyCheckRequest();
        request.p_type = "stock";
        PreBuyCheck.requestPreBuyCheck(request, this);
    }

    /**
     * 获取首页广告图
     */
    private void requestAdInfo() {
        beginLoading(ApiAction.GET_ADINFO);
        AdInfo.requestAdInfo(this);
    }

    /**
     * 显示是否设置交易密码的选择对话框
     */
    private void showPayPwdChoice() {
        // The first callback skips pay-password setup and goes to the pre-buy check; the second
        // fetches the activation address.
        UiHelper.showActiveDialog(this, new TipsDialog.Callback() {
            @Override
            public void onButtonClick(int id) {
                checkProductPreBuy();
            }
        }, new TipsDialog.Callback() {
            @Override
            public void onButtonClick(int id) {
                requestPayPwdUrl();
            }
        });
    }

    @Override
    public int handleRequestError(ApiAction requestType, int errorCode, String error, int code) {
        // Every error also reaches the base handler except a repeated user-info failure, which
        // returns 0. Most failures move on to the next step instead of stopping.
        if (requestType == ApiAction.PROTOCOL_UNSIGNED) { // 签约协议检查
            requestUserInfo();
        } else if (requestType == ApiAction.USER_INFO) { // 用户信息接口
            // A failed user-info request is sent again once, and only that first failure reaches
            // the base handler. A later failure moves on to the pay-password step.
            if (!firstLoad) {
                queryIsSetPayPwd();
                return 0;
            }
            firstLoad = false;
            requestUserInfo();
        } else if (requestType == ApiAction.IS_SET_PAY_PWD) { // 是否设置交易密码
            checkProductPreBuy();
        } else if (requestType == ApiAction.SET_PAY_PWD_URL) { // 设置交易密码地址
            checkProductPreBuy();
        } else if (requestType == ApiAction.PRODUCT_PRE_BUY_CHECK) { // 购买预交易检查
            // A failed pre-buy check or risk confirm skips straight to the ad step.
            requestAdInfo();
        } else if (requestType == ApiAction.CONFIRM_RISK) { // 风险声明确认
            requestAdInfo();
        } else if (requestType == ApiAction.GET_ADINFO) { // 获取广告信息
            // A failure of the ad request, or of any other action, finishes the activity.
            finish();
        } else {
            finish();
        }
        return super.handleRequestError(requestType, errorCode, error, code);
    }

    @Override
    public void onRequestSuccess(ApiAction requestType, BaseMode object, int code) {
        if (requestType == ApiAction.PROTOCOL_UNSIGNED) { // 签约协议检查
            UnsignedProtocolResponse protocolInfo = (UnsignedProtocolResponse) object;
            // Only the first unsigned agreement is opened; a null or empty list goes on to user
            // info.
            if (protocolInfo.res_data != null && protocolInfo.res_data.size() > 0) {
                startSignAgreement(protocolInfo.res_data.get(0));
            } else {
                // 请求用户信息，判断是否要启动设置昵称页面
                requestUserInfo();
            }
        } else if (requestType == ApiAction.USER_INFO) { // 用户信息
            UserInfoResponse user = (UserInfoResponse) object;
            // User info is stored in the session before the nickname branch.
            userSession.saveUserInfo(user);
            if (StringUtils.isBlank(user.nick_name)) { // 没有昵称，启动设置昵称
                startSetNickName(user.nicknm_status);
            } else {
                queryIsSetPayPwd();
            }
        } else if (requestType == ApiAction.IS_SET_PAY_PWD) { // 是否设置交易密码
            IsSetPayPwdResponse response = (IsSetPayPwdResponse) object;
            // A set pay password ("Y") goes straight to the pre-buy check. Without one, the choice
            // dialog appears only while the user prefs allow it.
            if ("Y".equals(response.is_set_paypass)) {
                checkProductPreBuy();
            } else {
                if (userSession.getUserPrefs().shouldShowActivePot()) {
                    showPayPwdChoice();
                } else {
                    checkProductPreBuy();
                }
            }
        } else if (requestType == ApiAction.SET_PAY_PWD_URL) { // 设置交易密码地址
            SetPayPwdUrlResponse setPayResponse = (SetPayPwdUrlResponse) object;
            openActivationWeb(setPayResponse.redirect_url);
        } else if (requestType == ApiAction.PRODUCT_PRE_BUY_CHECK) { // 购买预交易检查
            PreBuyCheck check = (PreBuyCheck) object;
            // Reason 1 always prompts. Reasons 2 and 3 prompt only when fromStrategy is set and
            // the related pref allows it. Reason 5 always shows the contact dialog, and reason 6
            // prompts until its flag is marked. Any other case goes to the ad step.
            if ("Y".equals(check.result)) { // 预检查通过
                requestAdInfo();
            } else if (check.reason == 1) {
                handleRiskReason(check, 2);
            } else if (check.reason == 2) {
                if (fromStrategy && !userSession.getUserPrefs().isRiskNoticeIgnored()) {
                    showRiskDialog(check);
                } else {
                    requestAdInfo();
                }
            } else if (check.reason == 3) {
                if (fromStrategy) {
                    if (userSession.getUserPrefs().needAuthInform()) {
                        showRiskConfirm(check);
                    } else {
                        requestAdInfo();
                    }
                } else {
                    requestAdInfo();
                }
            } else if (check.reason == 5) {
                showContactPhone(check);
            } else if (check.reason == 6) {
                if (userSession.getUserPrefs().needShowAuthC()) {
                    handleRiskReason(check, 1);
                } else {
                    requestAdInfo();
                }
            } else {
                requestAdInfo();
            }
        } else if (requestType == ApiAction.CONFIRM_RISK) { // 风险声明确认
            requestAdInfo();
        } else if (requestType == ApiAction.GET_ADINFO) { // 获取广告内容
            AdInfo response = (AdInfo) object;
            // An ad is shown only for state 1 with a non-blank ad_id; otherwise the chain ends
            // here.
            if (response.state == 1 && !StringUtils.isBlank(response.ad_id)) {
                handleAd(response);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * 取消登录
     */
    private void cancelLogin() {
        // Logs out on the server and in the session, sends the exit broadcast and then opens
        // ProductActivity.
        LogoutMode.logout(this);
        userSession.logout();
        sendExitBroadcast();
        startActivity(new Intent(this, ProductActivity.class));
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish uses the disappear exit animation, including finishes from dialogs and
        // errors.
        overridePendingTransition(0, R.anim.anim_disappear);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An agreement page returns to the user-info step whatever its result code.
        if (requestCode == REQUEST_SIGN_AGREEMENT) {
            // 刷新用户信息，判断是否需要设置用户昵称
            requestUserInfo();
        } else if (requestCode == REQUEST_SET_NICK_NAME || requestCode == REQUEST_CONFIRM_PRODUCT) {
            // A nickname page that returns without RESULT_OK cancels the whole login.
            if (resultCode == RESULT_OK) {
                requestUserInfo();
            } else {
                cancelLogin();
            }
        } else if (requestCode == REQUEST_ACTIVATE_ACCOUNT) {
            checkProductPreBuy();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            // Read once at creation; it decides whether the reason 2 and reason 3 checks can show
            // their dialogs.
            fromStrategy = getIntent().getBooleanExtra("com.renvevan.tpm.extra.STRATEGY", false);
        }
        setContentView(R.layout.activity_login_prepare);
        // Tapping outside the window does not close this activity.
        setFinishOnTouchOutside(false);
        // Sent with no callback; the chain itself starts with the agreement query below.
        MsgPrepare.requestMsgPrepare(null);
        queryUnsignedProtocols();
        setFinishOnBack(false);
    }
}
