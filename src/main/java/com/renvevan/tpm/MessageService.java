/*
 * Started service that polls the popup-message request on a RepeatTimer while a user is logged in,
 * saves each good reply to UserPrefs and broadcasts MESSAGE so open screens can reread it. The
 * timer is made in onCreate, started on each onStartCommand and stopped in onDestroy; onTick and
 * onResult are the two callbacks that drive the loop.
 */
package com.renvevan.tpm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.ApiAction;
import unnamed.BaseMode;
import unnamed.NetworkProxy;
import unnamed.PopupMessageMode;
import unnamed.RepeatTimer;
import unnamed.ResultCode;

/**
 * Fetches the popup messages of the logged-in user on a repeating timer, stores them in UserPrefs
 * and tells the open screens through the MESSAGE broadcast.
 */
public class MessageService extends Service implements NetworkProxy.Listener, RepeatTimer.TickListener {
    // seconds between two fetches
    private static final int INTERVAL = 30;

    private RepeatTimer timer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        timer = new RepeatTimer();
        timer.setListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        timer.start(0, INTERVAL);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        timer.stop();
        super.onDestroy();
    }

    @Override
    public void onTick() {
        // A tick with no logged-in user sends nothing, but the timer keeps running, so polling
        // resumes on the first tick after login.
        if (App.getProductPrefs().isLoggedIn()) {
            PopupMessageMode.requestPopupMessage(this);
        }
    }

    @Override
    public void onResult(ApiAction requestType, BaseMode response, int code) {
        // Replies for other actions and failed or empty replies are dropped, so the stored list
        // and the broadcast change only on a good reply.
        if (requestType == ApiAction.GET_POPUP_MESSAGE && response != null
                && response.error_code == ResultCode.SUCCESS.getCode()) {
            App.getProductPrefs().getUserPrefs().setMessageList((PopupMessageMode) response);
            sendBroadcast(new Intent("com.renvevan.tpm.comm.MESSAGE"));
        }
    }
}
