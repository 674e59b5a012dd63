/*
 * Wraps a RepeatTimer so that each tick, every interval seconds, calls a CountListener with the
 * count fixed at construction. This class never changes the count, so every call passes the same
 * value. CountdownGroup collects such timers so they can be started or stopped together.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class CountdownTimer implements RepeatTimer.TickListener {

    private int interval;
    private int count;

    private RepeatTimer timer;
    private CountListener listener;

    public CountdownTimer(int interval) {
        // The count defaults to 0.
        this (interval, 0);
    }

    public CountdownTimer(int interval, int count) {
        this.interval = interval;
        this.count = count;
        timer = new RepeatTimer();
        // The timer calls back into onTick, so this wiring must be in place before start.
        timer.setListener(this);
    }

    @Override
    public void onTick() {
        // Ticks that arrive while no listener is set are dropped.
        if (listener != null) {
            listener.onCount(count);
        }
    }

    public void setListener(CountListener listener) {
        this.listener = listener;
    }

    /**
     * interval is in seconds. Restarting cancels the previous schedule inside RepeatTimer.
     */
    public void start() {
        timer.start(interval);
    }

    public void stop() {
        timer.stop();
    }

    public interface CountListener {
        void onCount(int count);
    }

    public static class CountdownGroup {

        /**
         * Timers are only ever added, never removed, so stopAll reaches each timer ever added.
         */
        private List<CountdownTimer> timers;

        public CountdownGroup() {
            this.timers = new ArrayList<>();
        }

        public void addTimer(int interval, int count, CountListener listener) {
            CountdownTimer timer = new CountdownTimer(interval, count);
            timer.setListener(listener);
            timers.add(timer);
        }

        public void addTimer(int interval, CountListener listener) {
            CountdownTimer timer = new CountdownTimer(interval);
            timer.setListener(listener);
            timers.add(timer);
        }

        public void startAll() {
            for (CountdownTimer timer: timers) {
                timer.start();
            }
        }

        public void stopAll() {
            for (CountdownTimer timer: timers) {
                timer.stop();
            }
        }
    }
}
