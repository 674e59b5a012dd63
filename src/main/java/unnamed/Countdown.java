/*
 * Counts down a whole-second duration driven by RepeatTimer ticks, reporting the remaining seconds
 * to a listener and calling onFinish once elapsed reaches the duration. start can be called again
 * after stop. It resumes from the uptime seconds passed since the last reset, as long as that
 * reset is still within the duration.
 */
package unnamed;

import android.os.SystemClock;

public class Countdown implements RepeatTimer.TickListener {
    public interface CountdownListener {
        public void onFinish();
        public void onTick(int total, int remain);
    }

    private RepeatTimer timer;

    private int durationSeconds; // seconds
    private long startTime;
    private int elapsed;

    private CountdownListener listener;

    public Countdown(int durationSeconds) {
        this.durationSeconds = durationSeconds;
        timer= new RepeatTimer();
        timer.setListener(this);
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    public void start() {
        long curSec = SystemClock.elapsedRealtime()/1000;

        // Example: with duration 60, a reset at 100 s of uptime and a restart at 130 s, elapsed
        // becomes 30. At 0 s past the reset, or more than 60 s past it, the count restarts from
        // the full duration.
        if ((startTime > 0) && (curSec - startTime <= durationSeconds)
                && (curSec - startTime > 0)) {
            elapsed = (int)(curSec - startTime);
        } else {
            elapsed = 0;
            startTime = curSec;
        }

        timer.start();
    }

    public void stop() {
        timer.stop();
    }

    @Override
    public void onTick() {
        // With no listener, ticks do not advance elapsed. With duration 3, ticks report remain 3,
        // 2 and 1, and the fourth tick finishes.
        if (listener != null) {
            if (elapsed >= durationSeconds) {
                listener.onFinish();
                timer.stop();
            } else {
                listener.onTick(durationSeconds, durationSeconds - elapsed);
                elapsed++;
            }
        }
    }
}
