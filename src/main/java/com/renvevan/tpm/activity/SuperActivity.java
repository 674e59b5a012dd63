/*
 * Provides the shared frame that each subclass layout is inflated into. onCreate installs
 * activity_super with a title bar, a hidden tab bar, touch-blocking loading and success overlays,
 * and a popup message list. API responses reach onResult, which sends success to onRequestSuccess,
 * session timeouts to redirectToLock and failures to handleRequestError. That method's return
 * value picks silence (0), a toast (1) or a dialog (2). beginLoading and endLoading share
 * currentRequest and loading. Timers and message broadcasts are active only between onResume and
 * onPause.
 */
package com.renvevan.tpm.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvevan.tpm.App;
import com.renvevan.tpm.R;
import com.renvevan.tpm.activity.launch.LockLoginActivity;
import com.renvevan.tpm.activity.launch.LoginActivity;
import com.renvevan.tpm.activity.mine.UserAboutActivity;
import com.renvevan.tpm.activity.mine.UserPotAccountActivity;
import com.renvevan.tpm.activity.mine.UserSettingsActivity;
import com.renvevan.tpm.activity.trade.CooperationAgreementActivity;
import com.renvevan.tpm.activity.trade.StockCooperationActivity;
import com.renvevan.tpm.mode.IMode;
import com.renvevan.tpm.ui.CListView;
import com.renvevan.tpm.ui.CTabBarBottom;
import com.renvevan.tpm.ui.CTitleBar;

import unnamed.ApiAction;
import unnamed.AppUtil;
import unnamed.BaseMode;
import unnamed.CombinedTitleBarCallback;
import unnamed.CountdownTimer;
import unnamed.Logger;
import unnamed.PopupMessageAdapter;
import unnamed.PopupMessageMode;
import unnamed.ProductPrefs;
import unnamed.ReadMessageMode;
import unnamed.ResultCode;
import unnamed.StatUtils;
import unnamed.TipsDialog;
import unnamed.UiHelper;

/**
 * 基类Activity
 * 
 */
public class SuperActivity extends Activity implements CombinedTitleBarCallback {

    public static int DEFAULT_CODE = 1000;

    protected CTitleBar titleBar;
    protected CTabBarBottom tabBar;

    private View loadingLayer;
    private View loadingIcon;
    private ViewGroup contentFrame;
    protected View tabBarView;
    private TextView successText;
    private View successLayer;
    /**
     * 正在请求的请求类型
     */
    private volatile ApiAction currentRequest;
    private boolean loading;
    private CListView messageList;

    /**
     * 加载动画
     */
    private Animation loadingAnimation;

    public ProductPrefs userSession = App.getProductPrefs();

    /**
     * Timers added here are stopped in onPause and restarted in onResume. They report to this
     * activity through onCount.
     */
    private CountdownTimer.CountdownGroup timers = new CountdownTimer.CountdownGroup();

    /**
     * When false, both back press and the title bar's left button are ignored. showSuccessTip
     * clears it while its tip is visible.
     */
    private boolean finishOnBack = true;
    /**
     * Once set, this instance never redirects again, since no shown code resets it.
     */
    private boolean loginRedirected = false;
    private MessageHelper messageHelper = new MessageHelper();

    /**
     * This is the elapsedRealtime of the last back press that showed the exit prompt. A second
     * press within 2000 ms exits.
     */
    private long lastBackTime = 0L;

    /**
     * Every SuperActivity between onCreate and onDestroy holds this receiver, so one ExitApp
     * broadcast finishes them all.
     */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.renvevan.tpm.comm.ExitApp".equals(intent.getAction())) {
                SuperActivity.this.finish();
            }
        }
    };

    /**
     * 禁止触屏
     */
    private void disableTouch(View view) {
        // Returning true consumes every touch, so an overlay set up this way blocks the views
        // beneath it while visible.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * 设置抬头
     */
    protected void setupTitleBar() {
        // super.setContentView is used because the overridden setContentView(int) calls this
        // method when contentFrame is null. Going through it would recurse and try to inflate into
        // a null frame.
        super.setContentView(R.layout.activity_super);
        contentFrame = (ViewGroup) findViewById(R.id.frame_view_content);
        loadingLayer = findViewById(R.id.frame_view_loading_layer);
        disableTouch(loadingLayer);
        loadingIcon = findViewById(R.id.frame_iv_loading);
        titleBar = (CTitleBar) findViewById(R.id.frame_title_bar);
        tabBarView = findViewById(R.id.frame_view_tab_bar);
        tabBar = (CTabBarBottom) findViewById(R.id.frame_tab_bar);
        successLayer = findViewById(R.id.frame_success_layer);
        disableTouch(successLayer);
        successText = (TextView) findViewById(R.id.frame_tv_success);
        messageList = (CListView) findViewById(R.id.frame_message_container);
        messageList.setMoreEnable(false);
        messageList.setRefreshEnable(false);
        onChanged();
    }

    private void registerExitReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renvevan.tpm.comm.ExitApp");
        registerReceiver(exitReceiver, filter);
    }

    /**
     * Only these subclasses register for popup messages in onResume and onPause. Every other
     * screen never shows the message list.
     */
    private boolean supportsMessages() {
        return this instanceof ProductActivity || this instanceof StockCooperationActivity || this instanceof CooperationAgreementActivity
                || this instanceof UserSettingsActivity || this instanceof UserPotAccountActivity || this instanceof UserAboutActivity;
    }

    public int handleRequestError(ApiAction request, int code, String message, int requestCode) {
        // The default shows a toast (1) only when the failed request is the one the overlay
        // tracks. Other failures stay silent (0).
        return request == currentRequest ? 1 : 0;
    }

    /**
     * 组件更新后调用
     */
    private void onChanged() {
        titleBar.setOnTitleBarClickListener(this);
        tabBarView.setVisibility(View.GONE);
    }

    /**
     * 添加计时任务
     */
    public void addTimer(int interval, int count) {
        // This activity is the callback, so subclasses receive ticks by overriding onCount.
        timers.addTimer(interval, count, this);
    }

    public void showSuccessTip(int message, final Callback callback) {
        // Back and left-click finishing are disabled for the 3000 ms the tip is shown and
        // re-enabled after the callback runs. callback must not be null. Handler() binds to the
        // calling thread's Looper, so this must run on a thread that has one, such as the main
        // thread.
        setFinishOnBack(false);
        successLayer.setVisibility(View.VISIBLE);
        successText.setText(message);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                successLayer.setVisibility(View.GONE);
                callback.onComplete();
                setFinishOnBack(true);
            }
        }, 3000L);
    }

    public void redirectToLock(ApiAction request) {
        if (!isFinishing()) {
            // The lock and flag limit each instance to at most one redirect. The flag is set even
            // when the user is not logged in, so later timeouts on this instance start nothing
            // either.
            synchronized (this) {
                if (!loginRedirected) {
                    loginRedirected = true;
                    if (userSession.isLoggedIn()) {
                        Intent intent = new Intent(this, LockLoginActivity.class);
                        intent.putExtra("com.renvevan.tpm.extra.ACTIVITY_FROM", 4);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * 处理请求结果
     */
    @Override
    public void onResult(ApiAction request, BaseMode response, int requestCode) {
        // Results arriving after finish are dropped entirely, endLoading included.
        if (!isFinishing()) {
            // result stays 0 for success and for redirected timeouts, so neither shows a message.
            int result = 0;
            int code = 0;
            String message = null;

            try {
                if (response == null) {
                    code = ResultCode.NETWORK_ERROR.getCode();
                    message = getString(R.string.net_unusual);
                    result = handleRequestError(request, code, message, requestCode);
                } else {
                    if (response.error_code == ResultCode.SESSION_TIMEOUT.getCode()) {
                        // With RETURN_TYPE_IGNORE a session timeout is not redirected. The return
                        // value is discarded, so no toast or dialog appears either.
                        if (requestCode != IMode.RETURN_TYPE_IGNORE) {
                            redirectToLock(request);
                        } else {
                            handleRequestError(request, response.error_code, response.error_msg, requestCode);
                        }
                    } else if (response.error_code == ResultCode.SUCCESS.getCode()) {
                        // An exception thrown by a subclass's onRequestSuccess lands in the catch
                        // below and is reported as a service error.
                        onRequestSuccess(request, response, requestCode);
                    } else {
                        message = response.error_msg;
                        result = handleRequestError(request, response.error_code, response.error_msg, requestCode);
                    }
                }
            } catch (Exception e) {
                Logger.e("WebActivity", e);
                code = ResultCode.SERVICE_ERROR.getCode();
                message = getString(R.string.server_unusual);
                // handleRequestError gets a null message here, but message already holds
                // server_unusual, so a return of 1 or 2 still shows that text.
                result = handleRequestError(request, code, null, requestCode);
            } finally {
                // This runs on every path, so a tracked request's overlay is always hidden before
                // any message appears.
                endLoading(request);
            }

            if (result == 1)
                showMessage(message);
            else if (result == 2)
                if (code == ResultCode.NETWORK_ERROR.getCode()) {
                    showNetworkErrorDialog();
                } else {
                    showErrorDialog(message, null);
                }
        }
    }

    public void showMessage(String msg) {
        UiHelper.showShortToast(this, msg);
    }

    public void showErrorDialog(String msg, TipsDialog.Callback listener) {
        TipsDialog dialog = UiHelper.createTipsDialogWithText(this, R.drawable.pop_9, R.string.stock_cooperation_dialog_title_other_error, msg);
        dialog.setNegativeButtonRes(R.string.btn_return, listener);
        dialog.show();
    }

    public static interface Callback {
        public void onComplete();
    }

    public void setFinishOnBack(boolean finish) {
        finishOnBack = finish;
    }

    public void beginLoading(ApiAction request) {
        // While loading, a new request only takes over ownership. The overlay and animation are
        // already running, so they are not restarted. For example, after beginLoading(A) then
        // beginLoading(B), endLoading(A) does nothing and endLoading(B) hides the overlay.
        if (loading) {
            if (currentRequest != request) {
                currentRequest = request;
            }
        } else {
            currentRequest = request;
            loadingLayer.setVisibility(View.VISIBLE);
            // loadingAnimation is assigned at the end of onCreate, so this must not be called
            // before the base onCreate has returned.
            loadingIcon.startAnimation(loadingAnimation);
            loading = true;
        }
    }

    /**
     * Subclasses override this; onResult calls it only for SUCCESS responses.
     */
    public void onRequestSuccess(ApiAction request, BaseMode response, int requestCode) {

    }

    /**
     * 发送退出APP广播
     */
    public void sendExitBroadcast() {
        sendBroadcast(new Intent("com.renvevan.tpm.comm.ExitApp"));
    }

    @Override
    public void onCount(int count) {

    }

    public void endLoading(ApiAction request) {
        if (loading && (currentRequest == request || request == null)) {
            loadingLayer.setVisibility(View.GONE);
            loadingIcon.clearAnimation();
            loading = false;
            // Clearing currentRequest makes the default handleRequestError stay silent for any
            // later failure until the next beginLoading.
            currentRequest = null;
        }
    }

    public void showNetworkErrorDialog() {
        TipsDialog dialog = UiHelper.createTipsDialog(this, R.drawable.pop_10, R.string.dialog_title_network_error, R.string.dialog_content_network_error);
        dialog.setNegativeButtonRes(R.string.btn_return, null);
        dialog.show();
    }

    public CTitleBar getTitleBar() {
        return titleBar;
    }

    public void showMessageRes(int msg) {
        showMessage(getString(msg));
    }

    public void openProductLogin() {
        startActivity(new Intent(this, LoginActivity.class).putExtra("com.renvevan.tpm.extra.ACTIVITY_FROM", 2));
    }

    public void addTimer(int interval) {
        // This passes a count of 0 to the two-argument addTimer.
        addTimer(interval, 0);
    }

    @Override
    public void onBackPressed() {
        if (finishOnBack) {
            // On ProductActivity, a first press at t=10000 ms shows the prompt and stores 10000. A
            // second press at 11500 ms is within 2000 ms and exits. One at 12500 ms prompts again
            // and restarts the window.
            if (this instanceof ProductActivity) {
                if (SystemClock.elapsedRealtime() - lastBackTime < 2000L) {
                    sendExitBroadcast();
                } else {
                    lastBackTime = SystemClock.elapsedRealtime();
                    UiHelper.showLongToast(this, getString(R.string.quit_confirm));
                }
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The frame must exist before a subclass's setContentView(int), which then only clears and
        // refills contentFrame.
        setupTitleBar();
        registerExitReceiver();
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_wait_rotate);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with registerExitReceiver in onCreate.
        unregisterReceiver(exitReceiver);
    }

    @Override
    public void onLeftClick(View view) {
        if (finishOnBack) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatUtils.onPause(this);
        timers.stopAll();

        if (supportsMessages()) {
            messageHelper.unregister();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatUtils.onResume(this);
        timers.startAll();

        if (supportsMessages()) {
            messageHelper.register();
        }
    }

    @Override
    public void onRightClick(View view) {
    }

    @Override
    public void setContentView(int layoutId) {
        // This path covers a call made before the frame exists. Otherwise earlier content is
        // removed so one layout at a time fills the frame.
        if (contentFrame == null) {
            setupTitleBar();
        } else {
            contentFrame.removeAllViews();
        }

        getLayoutInflater().inflate(layoutId, contentFrame);
    }

    /**
     * View-based overloads are final and do nothing, so subclasses must pass a layout id.
     */
    @Override
    public final void setContentView(View view) {
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params) {
    }

    /**
     * 收取消息和关闭消息操作
     */
    class MessageHelper implements PopupMessageAdapter.OnCloseListener {

        private BroadcastReceiver messageReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.renvevan.tpm.comm.MESSAGE".equals(intent.getAction())) {
                    Logger.i("SuperActivity", "receive message");
                    refreshMessages();
                }
            }
        };

        private PopupMessageAdapter adapter;
        private boolean hasMessages;

        private MessageHelper() {
        }

        /**
         * Available height runs from the list's top on screen to the bottom of the decor view.
         * Each item is given margin_dpi_60 pixels, and the list takes count × item height, capped
         * at the available space. With 150 px items, 3 items and 400 px free, 450 is capped to
         * 400.
         */
        private void adjustListHeight() {
            int[] pos = new int[2];
            messageList.getLocationOnScreen(pos);
            int height = getWindow().getDecorView().getHeight() - pos[1];

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) messageList.getLayoutParams();
            int itemHeight = getResources().getDimensionPixelSize(R.dimen.margin_dpi_60);

            if (adapter.getCount() * itemHeight > height) {
                params.height = height;
            } else {
                params.height = adapter.getCount() * itemHeight;
            }
            messageList.setLayoutParams(params);
        }

        public void refreshMessages() {
            PopupMessageMode msgs = userSession.getUserPrefs().getMessageList();
            // Null prefs data and an empty res_data are both treated as no messages. The list is
            // then hidden and any adapter emptied.
            hasMessages = msgs != null && !AppUtil.isEmpty(msgs.res_data);
            Logger.i("SuperActivity", "ShowMessage = " + hasMessages);
            if (hasMessages) {
                // The adapter is created and attached once, then only refilled.
                if (adapter == null) {
                    adapter = new PopupMessageAdapter(SuperActivity.this);
                    adapter.setListener(this);
                    messageList.setAdapter(adapter);
                }

                adapter.setItems(msgs.res_data);
                adapter.notifyDataSetChanged();
                messageList.setVisibility(View.VISIBLE);
                adjustListHeight();
            } else {
                if (adapter != null) {
                    adapter.setItems(null);
                    adapter.notifyDataSetChanged();
                }
                messageList.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClose(int sessionId) {
            // The message is removed locally and passed to ReadMessageMode.markRead, then the list
            // is rebuilt from what remains.
            userSession.getUserPrefs().removeMessage(sessionId);
            ReadMessageMode.markRead(sessionId, SuperActivity.this);
            refreshMessages();
        }

        public void register() {
            // hasMessages starts false, so the first resume refreshes nothing. The list first
            // fills when a MESSAGE broadcast arrives.
            if (hasMessages) {
                refreshMessages();
            }

            IntentFilter filter = new IntentFilter();
            filter.addAction("com.renvevan.tpm.comm.MESSAGE");
            registerReceiver(messageReceiver, filter);
        }

        public void unregister() {
            // This must follow a register call; onPause and onResume pair them for the supporting
            // subclasses.
            unregisterReceiver(messageReceiver);
        }
    }

}
