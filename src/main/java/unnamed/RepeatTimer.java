/*
 * Fires a TickListener at a fixed rate. A daemon java.util.Timer runs a task that only posts an
 * empty message, and the Handler then delivers onTick on the thread it was created on. Each start
 * cancels any earlier schedule, so one instance runs at most one timer.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class RepeatTimer {

    private Timer timer;
    private TimerTask timerTask;
    private TickListener listener;

    /**
     * The no-argument Handler binds to the creating thread's Looper, so construct this class on a
     * thread that has one, such as the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (listener != null) {
                listener.onTick();
            }
        }
    };

    // starts ticking once per second
    public void start() {
        start(1);
    }

    public void start(long interval) {
        start(0, interval);
    }

    public void start(long delay, final long interval) {
        // Cancelling first keeps a restart from leaving the old task ticking alongside the new
        // one.
        cancelTimer();

        createTimer();

        // delay and interval are in seconds. interval must be positive, or scheduleAtFixedRate
        // throws.
        timer.scheduleAtFixedRate(timerTask, delay * 1000, interval * 1000);
    }

    public void setListener(TickListener listener) {
        this.listener = listener;
    }

    protected void createTimer() {
        timer = new Timer(true);
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        };
    }

    public void stop() {
        cancelTimer();
    }

    protected void cancelTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            // purge removes cancelled tasks from the timer's queue.
            timer.purge();
            timer = null;
        }
    }

    public interface TickListener {
        void onTick();
    }
}
