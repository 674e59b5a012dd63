/*
 * Splash screen that, on every resume, starts the prepare service and then asks the server for
 * update info after three seconds, with this activity as the request callback. The answer leads
 * either to an upgrade dialog or straight to ProductActivity, and an error on the update request
 * also moves on to that page. A version the user once dismissed is stored and is not offered
 * again.
 */
package com.renvevan.tpm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.renvevan.tpm.App;
import com.renvevan.tpm.PrepareService;
import com.renvevan.tpm.R;

import unnamed.BaseMode;
import unnamed.UpdateInfo;
import unnamed.ApiAction;
import unnamed.AppUtil;
import unnamed.UpgradeDialog;

/**
 * 应用启动页面
 */
public class LaunchActivity extends SuperActivity {

    /**
     * Main-thread handler that holds the delayed update check, so onPause can drop it.
     */
    private Handler handler = new Handler();

    /**
     * 更新对话框
     */
    private UpgradeDialog updateDialog = new UpgradeDialog(this);

    /**
     * 等待一段时间，检查版本更新
     * @param delay 等待时间，单位ms
     */
    private void checkUpdateAfterDelay(int delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestUpdateInfo();
            }
        }, delay);
    }

    /**
     * 判断更新的版本是不是和以前忽略的版本一致
     * 如果一致，那么不更新（不跳更新提示对话框）
     */
    private boolean isSameVersion(String newVersion, String oldVersion) {
        // A null new version counts as different, and a null old version also gives false.
        // Example: "2.1.0" against a stored "2.1.0" returns true, so the dialog is skipped.
        if (newVersion != null) {
            return newVersion.equalsIgnoreCase(oldVersion);
        }
        return false;
    }

    /**
     * 启动准备服务
     */
    private void startPrepareService() {
        startService(new Intent(this, PrepareService.class));
    }

    /**
     * 获取版本更新信息
     */
    private void requestUpdateInfo() {
        UpdateInfo.UpdateRequest request = new UpdateInfo.UpdateRequest();
        request.name = "version_android";
        UpdateInfo.requestUpdate(request, LaunchActivity.this);
    }

    /**
     * 进入产品页面
     */
    private void openProductPage() {
        // Clears the session temp cache before leaving, and finish ends the splash so it is not
        // returned to.
        userSession.getTempCache().clear();
        // 启动产品页面
        Intent intent = new Intent(this, ProductActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public int handleRequestError(ApiAction requestType, int errorCode, String error, int code) {
        // The product page opens before the base handler runs for the same error.
        if (requestType == ApiAction.UPDATE_PATH_GET) {
            openProductPage();
        }
        return super.handleRequestError(requestType, errorCode, error, code);
    }

    @Override
    public void onRequestSuccess(ApiAction requestType, BaseMode object, int code) {
        if (requestType == ApiAction.UPDATE_PATH_GET) { // 版本更新检查结果
            final UpdateInfo info = (UpdateInfo) object;
            String version = App.getInstance().getVersionName();
            // The dialog shows only when the server version exists, is newer than the installed
            // version name and differs, ignoring case, from the last ignored version. In every
            // other case the product page opens.
            if (info.res_data != null && info.res_data.version != null && AppUtil.isVersionNewer(info.res_data.version, version)
                    && !isSameVersion(info.res_data.version, userSession.getLastIgnoredVersion())) {
                // 有更新
                updateDialog.show(info, new UpgradeDialog.UpgradeCallback() {
                    @Override
                    public void onDownloadFailed() {
                        // After a failed download, the update request is sent again.
                        requestUpdateInfo();
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling records this version as ignored, so later launches skip the
                        // dialog for it.
                        userSession.saveLastIgnoredVersion(info.res_data.version);
                        openProductPage();
                    }
                });
            } else {
                openProductPage();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The delayed check is dropped here and posted again by the next onResume.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startPrepareService();
        // 等待一段时间后检查更新
        checkUpdateAfterDelay(3000);
    }
}
