/*
 * Service that sends the startup requests and counts them in pending. Each send adds one and each
 * reply, good or bad, takes one away, and the service stops itself when the count reaches zero.
 * Only successful FIRST_OPEN_APP and WORK_DAY_INFO replies are saved; the device-report reply is
 * only counted.
 */
package com.renvevan.tpm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.ApiAction;
import unnamed.BaseMode;
import unnamed.FirstOpenApp;
import unnamed.InterfacePrefs;
import unnamed.NetworkProxy;
import unnamed.ResultCode;
import unnamed.UserDeviceReport;
import unnamed.WorkDayInfo;

/**
 * 启动准备服务: reports the first open and the device, caches the work-day info and opens the
 * local stock list, then stops itself.
 */
public class PrepareService extends Service implements NetworkProxy.Listener {
    /**
     * Requests sent and not yet answered; a value above zero also marks a run still in progress.
     */
    private int pending;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started on every launcher resume; a run still waiting for replies is not repeated.
        if (pending > 0) {
            return START_NOT_STICKY;
        }
        // Opening the stock database loads the shipped stock list on its first creation.
        App.getTradeStore();

        InterfacePrefs prefs = App.getProductPrefs().getInterfacePrefs();
        // isFirstOpen() is true until the first open has been reported.
        if (prefs.isFirstOpen()) {
            // Counted before the request goes out, so a reply that comes back before the next
            // increment cannot bring the count to zero and stop the service early.
            pending++;
            FirstOpenApp.requestFirstOpenApp(this);
        }

        UserDeviceReport.DeviceInfo info = new UserDeviceReport.DeviceInfo();
        info.dev_type = 1;
        info.dev_id = App.getDeviceManager().getUuid();
        pending++;
        UserDeviceReport.reportDevice(info, this);

        pending++;
        WorkDayInfo.requestWorkDayInfo(this);
        return START_NOT_STICKY;
    }

    @Override
    public void onResult(ApiAction requestType, BaseMode response, int code) {
        // A failed first-open reply leaves the flag unsaved, so the next start sends it again. For
        // example, a first launch sends three requests, pending is 3, and stopSelf runs after the
        // third reply.
        boolean ok = response != null && response.error_code == ResultCode.SUCCESS.getCode();
        if (ok && requestType == ApiAction.FIRST_OPEN_APP) {
            App.getProductPrefs().getInterfacePrefs().saveFirstOpenDone();
        } else if (ok && requestType == ApiAction.WORK_DAY_INFO) {
            App.getProductPrefs().getDataCachePrefs().saveWorkDayInfo((WorkDayInfo) response);
        }
        pending--;
        if (pending == 0) {
            stopSelf();
        }
    }
}
