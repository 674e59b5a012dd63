/*
 * Runs a subclass's create() off the main thread through RequestManager and posts its result, null
 * included, back to the main looper. There the callback receives the stored action and tag.
 * Nothing stops start from being called again, and each call runs create once more.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs create() on a pool thread of RequestManager and hands the result to the callback on the
 * main thread, together with the action and the tag given to the constructor.
 */
public abstract class RequestTask {
    private ApiAction action;
    private ResultCallback callback;
    private int tag;
    private boolean foreground;

    public interface ResultCallback {
        void onResult(ApiAction action, BaseMode result, int tag);
    }

    public RequestTask(ApiAction action, ResultCallback callback, int tag, boolean foreground) {
        this.action = action;
        this.callback = callback;
        this.tag = tag;
        this.foreground = foreground;
    }

    protected abstract BaseMode create();

    public void start() {
        RequestManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final BaseMode result = create();
                // The Handler is bound to the main looper, so the callback runs on the UI thread
                // whichever pool thread finished.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(action, result, tag);
                    }
                });
            }
        }, foreground);
    }
}
