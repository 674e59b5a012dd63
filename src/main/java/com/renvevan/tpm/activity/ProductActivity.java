/*
 * Main screen with four tabs (home, stock, trade, mine) built on FragmentListActivity. Trade and
 * mine need a logged-in user, and otherwise the user is sent to login. The selected tab sets the
 * title bar and its right button. A message-notice result held in msgInfo switches the home letter
 * icon and the mine tab icon to their new-message versions. Notices are requested on resume and on
 * each timer count. An Intent extra can jump to a tab, and logged-out users get an ad request on
 * create.
 */
package com.renvevan.tpm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renvevan.tpm.MessageService;
import com.renvevan.tpm.R;
import com.renvevan.tpm.activity.launch.RegisterActivity;
import com.renvevan.tpm.activity.mine.UserLetterActivity;
import com.renvevan.tpm.activity.trade.StockSearchActivity;
import com.renvevan.tpm.mode.IMode;
import com.renvevan.tpm.ui.CTabBarBottom;
import com.renvevan.tpm.ui.CTitleBar;

import unnamed.HomeFragment;
import unnamed.StockFragment;
import unnamed.TradeFragment;
import unnamed.UserMineFragment;
import unnamed.BaseMode;
import unnamed.TimeMode;
import unnamed.MsgNoticeMode;
import unnamed.AdInfoWithoutUid;
import unnamed.ApiAction;
import unnamed.StringUtils;
import unnamed.AppUtil;
import unnamed.UiHelper;
import unnamed.TipsDialog;

/**
 * 产品页面（首页/投资）
 */
public class ProductActivity extends FragmentListActivity {

    /**
     * 判断当前激活的tab
     */
    private int currentTab;
    
    /**
     * Kept so showTab can set the stock category and the trade sub-tab directly.
     */
    private StockFragment stockFragment;
    
    private TradeFragment tradeFragment;

    /**
     * 处理Intent
     * @param intent
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            // -1 means no tab was requested. super.onCreate has already selected tab 0, so a value
            // here switches away from it.
            int which = intent.getIntExtra("com.renvevan.tpm.extra.WHICH_FRAGMENT", -1);
            if (which != -1) {
                showTab(which);
            }
        }
    }

    /**
     * 显示广告对话框
     */
    private void handleAd(final AdInfoWithoutUid ad) {
        // The first button has no callback; the second follows the ad link.
        UiHelper.showAdDialog(this, ad.ad_id, null, new TipsDialog.Callback() {
            @Override
            public void onButtonClick(int id) {
                handleAdLink(ad);
            }
        });
    }

    /**
     * 获取无用户id的广告信息
     */
    private void requestAdWithoutUid() {
        beginLoading(ApiAction.GET_ADINFO_WITHOUT_UID);
        AdInfoWithoutUid.requestAdInfoWithoutUid(this);
    }

    /**
     * 广告逻辑处理
     * @param adInfo 广告信息
     */
    private void handleAdLink(AdInfoWithoutUid adInfo) {
        // linktype 3 opens the stock tab and 4 opens registration with ACTIVITY_FROM 5. Otherwise
        // a non-blank ad_connect opens the web page, and with none of these nothing happens.
        if (adInfo.linktype == 3) { // 广告产品
            showTab(1);
        } else if (adInfo.linktype == 4) { // 注册
            Intent intent = new Intent(this, RegisterActivity.class);
            intent.putExtra("com.renvevan.tpm.extra.ACTIVITY_FROM", 5);
            startActivity(intent);
        } else if (!StringUtils.isBlank(adInfo.ad_connect)) { // 跳转到固定地址
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("com.renvevan.tpm.extra.TITLE", adInfo.title);
            intent.putExtra("com.renvevan.tpm.extra.URL", adInfo.ad_connect);
            intent.putExtra("com.renvevan.tpm.extra.HTTP_REQUEST", 2);
            intent.putExtra("com.renvevan.tpm.extra.FINISH_DIRECT", adInfo.redirect_flag == 1);
            startActivity(intent);
        }
    }

    /**
     * 获取用户消息
     */
    private void requestMessageNotice() {
        if (userSession.isLoggedIn()) { // 用户已登录
            MsgNoticeMode.MsgNoticeRequest request = new MsgNoticeMode.MsgNoticeRequest();
            request.type = MsgNoticeMode.MSG;
            // from_time is the mark stored by the GET_TIME response just before the letter list
            // opens.
            request.from_time = userSession.getUserPrefs().getMineMsg();
            MsgNoticeMode.requestMsgNotice(request, ProductActivity.this, IMode.RETURN_TYPE_IGNORE);
        }
    }

    /**
     * 更新title bar
     * @param index tab的索引
     */
    private void updateTitleBar(int index) {
        // currentTab changes only here, so a refused selection keeps the previous value.
        currentTab = index; // 记录当前tab索引
        CTitleBar tb = getTitleBar();
        if (index == 0) { // 首页
            tb.setTitle(R.string.fragment_home_title);
            updateRightIcon();
        } else if (index == 1) { // 产品
            tb.setTitle(R.string.fragment_stock_title);
            tb.setRightImage(R.drawable.nav_search);
        } else if (index == 2) { // 投资
            tb.setTitle(R.string.fragment_trade_title);
            tb.setRightImage(R.drawable.nav_search);
        } else if (index == 3) { // 我的
            // The mine tab hides the title bar instead of setting a title.
            tb.hideBar();
            updateMineTabIcon();
        }
    }

    private MsgNoticeMode msgInfo;

    /**
     * 更新图标
     */
    private synchronized void updateMineTabIcon() {
        // Tab 3 gets the notice icon only when the record count for MSG is above zero. Null info
        // or null records fall back to the normal icon.
        if (msgInfo != null && msgInfo.records != null && msgInfo.records.get(MsgNoticeMode.MSG) > 0) { // 有新消息
            tabBar.setTabIcon(3, R.drawable.tab_bar_item_mine_notice_selector);
        } else {
            tabBar.setTabIcon(3, R.drawable.tab_bar_item_mine_selector);
        }
    }

    /**
     * 更新右边图标
     */
    private void updateRightIcon() {
        // Only the home tab shows the letter icon; on other tabs this does nothing. Logged-out
        // users always see the plain letter.
        if (currentTab == 0) {
            if (userSession.isLoggedIn() && msgInfo != null && msgInfo.records != null && msgInfo.records.get(MsgNoticeMode.MSG) > 0) { // 有新消息
                getTitleBar().setRightImage(R.drawable.nav_letter_new);
            } else {
                getTitleBar().setRightImage(R.drawable.nav_letter);
            }
        }
    }

    /**
     * 查看消息
     */
    private void openLetter() {
        // Server time is fetched first; its response stores the time as the letter mark and then
        // opens the letter list.
        beginLoading(ApiAction.GET_TIME);
        TimeMode.requestTime(this);
    }

    @Override
    protected void initTabs(CTabBarBottom tabBar) {
        tabBar.addTab(R.string.fragment_tab_home, R.drawable.tab_bar_item_home_selector);
        tabBar.addTab(R.string.fragment_tab_stock, R.drawable.tab_bar_item_stock_selector);
        tabBar.addTab(R.string.fragment_tab_trade, R.drawable.tab_bar_item_trade_selector);
        tabBar.addTab(R.string.fragment_tab_mine, R.drawable.tab_bar_item_mine_selector);
    }

    @Override
    public void onTabSelected(int index) {
        // For a guest, tapping trade or mine opens login and moves the highlight back to
        // currentTab. The shown fragment and the title stay unchanged.
        if (index == 2 || index == 3) { // 投资，我的，需要登录
            if (userSession.isLoggedIn()) {
                super.onTabSelected(index);
                updateTitleBar(index);
            } else {
                openProductLogin();
                tabBar.setSelection(currentTab); // 停留当前页面
            }
        } else {
            super.onTabSelected(index);
            updateTitleBar(index);
        }
    }

    @Override
    public void onRequestSuccess(ApiAction requestType, BaseMode object, int code) {
        // Base handling runs first for every response.
        super.onRequestSuccess(requestType, object, code);
        if (requestType == ApiAction.GET_ADINFO_WITHOUT_UID) {
            AdInfoWithoutUid response = (AdInfoWithoutUid) object;
            if (response.state == 1 && !StringUtils.isBlank(response.ad_id)) {
                handleAd(response);
            }
        } else if (requestType == ApiAction.MSG_NEED_NOTICE) {
            msgInfo = (MsgNoticeMode) object;
            updateMineTabIcon();
            updateRightIcon();
        } else if (requestType == ApiAction.GET_TIME) {
            TimeMode response = (TimeMode) object;
            userSession.getUserPrefs().setMineMsg(response.time);
            startActivity(new Intent(this, UserLetterActivity.class));
        }
    }

    @Override
    protected void initFragments() {
        // The add order fixes the indices home 0, stock 1, trade 2 and mine 3, which match
        // initTabs.
        addFragment(new HomeFragment(this));
        stockFragment = new StockFragment(this);
        addFragment(stockFragment);
        tradeFragment = new TradeFragment(this);
        addFragment(tradeFragment);
        addFragment(new UserMineFragment(this));
    }

    @Override
    public void onCount(int count) {
        super.onCount(count);
        // Each timer count also refreshes the message notice, which does nothing while logged out.
        requestMessageNotice();
    }

    /**
     * 显示指定tab
     * @param which 某个tab
     */
    public void showTab(int which) {
        // External codes map to tabs. 0 is home. 1, 4 and 5 are stock, with 5 setting category 1
        // and 4 setting category 2. 2, 6 and 7 are trade, with 6 picking its first sub-tab and 2
        // or 7 the second. 3 is mine. Other values are ignored.
        if (which == 0) { // 展示首页
            selectTab(0);
        } else if (which == 1 || which == 5 || which==4) { // 展示产品
            selectTab(1);
            if (which==5) {
            	stockFragment.setCategory(1);
            }else if (which==4){
            	stockFragment.setCategory(2);
            }
        } else if (which == 2 || which == 6 || which == 7) { // 展示投资
            selectTab(2);
            if (which == 6) {
            	tradeFragment.selectTab(0);
            } else {
                tradeFragment.selectTab(1);
            }
        } else if (which == 3) { // 展示我的
            selectTab(3);
        }
    }

    /**
     * 消息推送
     */
    private Intent messageIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
        // Starts the inherited timer whose ticks arrive in onCount.
        addTimer(300);
        if (userSession.isLoggedIn()) { // 如果App处于登录状态
            // The Intent is kept so onDestroy stops the same service.
            messageIntent = new Intent(this, MessageService.class);
            startService(messageIntent);
            // ACTIVITY_FROM 1 opens the post-login preparation page on top of this one.
            if (getIntent().getIntExtra("com.renvevan.tpm.extra.ACTIVITY_FROM", 0) == 1) {
                startActivity(new Intent(this, LoginPrepareActivity.class));
            }
        } else {
            requestAdWithoutUid();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (messageIntent != null) {
            stopService(messageIntent);
        }
        // Clears the quote cache when the main screen is destroyed.
        AppUtil.clearQuoteCache();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Old notice data is dropped before the new Intent is handled; icons update on the next
        // notice response.
        msgInfo = null;
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestMessageNotice();
    }

    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        if (currentTab == 0) {
            if (userSession.isLoggedIn()) {
                openLetter();
            } else {
                openProductLogin();
            }
        } else if (currentTab == 1 || currentTab == 2) {
            startActivity(new Intent(this, StockSearchActivity.class));
        }
    }
}
