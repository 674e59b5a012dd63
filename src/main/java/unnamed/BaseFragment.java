/*
 * Provides a base for screen sections hosted by a SuperActivity, which serves as the target for
 * messages, dialogs, loading state, navigation and error handling. The view is built once on the
 * first getView call and then cached. API results arrive through onResult, which picks success,
 * session-timeout or error handling, always ends loading, and then may show a message or the
 * network error dialog. A group of countdown timers runs while the view is shown and stops when it
 * is hidden.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvevan.tpm.App;
import com.renvevan.tpm.R;
import com.renvevan.tpm.activity.SuperActivity;
import com.renvevan.tpm.mode.IMode;

public abstract class BaseFragment implements CombinedTitleBarCallback {
    protected ProductPrefs appConfig;
    /**
     * Timers added by startTask or startTaskWithType are started together in showView and stopped
     * together in hideView.
     */
    private CountdownTimer.CountdownGroup timers;
    private boolean enabled;
    private View rootView;
    private SuperActivity activity;
    private boolean viewCreated;

    public BaseFragment(SuperActivity activity) {
        this.enabled = true;
        this.appConfig = App.getProductPrefs();
        this.timers = new CountdownTimer.CountdownGroup();
        this.activity = activity;
    }

    public int handleError(ApiAction apiAction, int errorCode, String errMsg, int requestCode) {
        return this.activity.handleRequestError(apiAction, errorCode, errMsg, requestCode);
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup container);

    /**
     * createView runs only on the first call, so later calls return the cached view and ignore
     * their container argument; onViewCreated runs right after viewCreated is set.
     */
    public View getView(ViewGroup container) {
        if(!this.viewCreated) {
            rootView = createView(LayoutInflater.from(this.activity), container);
            this.viewCreated = true;
            onViewCreated(rootView);
        }
        return rootView;
    }

    protected SuperActivity getActivity() {
        return this.activity;
    }

    protected String getString(int resId, Object... args) {
        return getActivity().getString(resId, args);
    }

    public void startTask(int interval) {
        // This fragment is passed as the timer's listener.
        this.timers.addTimer(interval, this);
    }

    public void startTaskWithType(int interval, int type) {
        this.timers.addTimer(interval, type, this);
    }

    @Override
    public void onCount(int curCount) {
    }

    protected void onViewCreated(View rootView) {
    }

    public void onSessionTimeout(ApiAction ac) {
        this.activity.redirectToLock(ac);
    }

    @Override
    public void onResult(ApiAction apiAction, BaseMode result, int requestCode) {
        // Set only on paths that can lead to showMessage, so it stays null on success and timeout
        // paths.
        String errorMessage = null;
        // When the activity is finishing, nothing runs at all, including endLoading.
        if (!this.activity.isFinishing()) {
            // 0: nothing more, 1: show the message, 2: show the network error dialog
            int errorAction = 0;
            try {
                if (result == null) {
                    // errorMessage is assigned inside the argument list, so if handleError returns
                    // 1, the net_unusual text is what gets shown.
                    errorAction = handleError(apiAction, ResultCode.NETWORK_ERROR.getCode(),
                        errorMessage = getStringResource(R.string.net_unusual), requestCode);
                } else if (result.error_code == ResultCode.SUCCESS.getCode()) {
                    onSuccess(apiAction, result, requestCode);
                } else if (result.error_code == ResultCode.SESSION_TIMEOUT.getCode()) {
                    // A session timeout on RETURN_TYPE_IGNORE skips the lock redirect and goes to
                    // handleError, whose result is ignored here, so nothing is shown afterwards.
                    if (requestCode != IMode.RETURN_TYPE_IGNORE) {
                        onSessionTimeout(apiAction);
                    } else {
                        handleError(apiAction, result.error_code, result.error_msg, requestCode);
                    }
                } else {
                    errorMessage = result.error_msg;
                    errorAction = handleError(apiAction, result.error_code, result.error_msg, requestCode);
                }
            } catch (Exception e) {
                Logger.error("FragmentBase", e);
                // Any exception from onSuccess or handleError is turned into a service error.
                // handleError receives a null message, while the server_unusual text is kept for
                // showMessage.
                int serviceErrorCode = ResultCode.SERVICE_ERROR.getCode();
                errorMessage = getStringResource(R.string.server_unusual);
                errorAction = handleError(apiAction, serviceErrorCode,
                    null, requestCode);
            } finally {
                // Runs on every path, including success and session timeout, so the message or
                // dialog below appears only after loading has ended.
                endLoading(apiAction);
            }
            if (errorAction == 1) {
                showMessage(errorMessage);
            } else if (errorAction == 2) {
                this.activity.showNetworkErrorDialog();
            }
        }
    }

    protected void openActivity(Class<?> activityClazz) {
        Activity act = getActivity();
        Intent i = new Intent(act, activityClazz);
        act.startActivity(i);
    }

    public void showMessage(String errorMessage) {
        this.activity.showMessage(errorMessage);
    }

    public void showDialog(String errorMessage, TipsDialog.Callback callback) {
        this.activity.showErrorDialog(errorMessage, callback);
    }

    public void showMessageRes(int stringResId) {
        this.activity.showMessageRes(stringResId);
    }

    public void beginLoading(ApiAction apiAction) {
        this.activity.beginLoading(apiAction);
    }

    public void onSuccess(ApiAction apiAction, BaseMode result, int requestCode) {

    }

    public void onRefresh() {
    }

    public boolean isViewCreated() {
        return this.viewCreated;
    }

    @Override
    public void onLeftClick(View leftView) {
    }

    @Override
    public void onRightClick(View rightView) {
    }

    /**
     * Needs getView to have run first, since rootView is set only there.
     */
    public void showView() {
        this.rootView.setVisibility(View.VISIBLE);
        this.timers.startAll();
    }

    public void endLoading(ApiAction apiAction) {
        this.activity.endLoading(apiAction);
    }

    protected String getStringResource(int id) {
        return getActivity().getString(id);
    }

    public void hideView() {
        this.rootView.setVisibility(View.GONE);
        this.timers.stopAll();
    }

    /**
     * Kept final so subclasses cannot change how a fragment is re-enabled, while disable is left
     * protected so only subclasses can turn it off.
     */
    public final void enable() {
        this.enabled = true;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    protected void disable() {
        this.enabled = false;
    }
}
