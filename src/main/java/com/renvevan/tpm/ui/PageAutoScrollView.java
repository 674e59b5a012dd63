/*
 * Adds timed automatic page turning on top of PageScrollView: startAutoScroll hands this view to a
 * RepeatTimer as its tick listener, and each onTick calls startNextPage. The running flag and the
 * stored interval are shared by start, stop and resume, so resume can restart the timer with the
 * last interval after a stop. Changing the adapter stops the timer and clears the flags, and
 * auto-scroll stays off until it is started again.
 */
package com.renvevan.tpm.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;

import unnamed.RepeatTimer;

/**
 * 轮播页面ScrollView
 */
public class PageAutoScrollView extends PageScrollView implements RepeatTimer.TickListener {
    /**
     * 自动翻页定时器
     */
    private RepeatTimer autoScrollTimer = new RepeatTimer();

    /**
     * 轮播间隔，单位秒
     */
    protected int interval;
    /**
     * 标示轮播是否正在运行
     */
    protected boolean running;
    /**
     * 标示动画结束后，是否继续翻到下一页
     */
    private boolean resumePending;

    public PageAutoScrollView(Context context) {
        this(context, null);
    }

    public PageAutoScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * @param context      Context
     * @param attrs        AttributeSet
     * @param defStyleAttr int
     */
    public PageAutoScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onTick() {
        startNextPage();
    }

    /**
     * 启动自动轮播
     *
     * @param interval 轮播间隔，单位秒
     */
    public void startAutoScroll(int interval) {
        // Does nothing unless the adapter already has two or more pages, the interval is positive
        // and the timer is not running, so setAdapter must come first and repeated calls do not
        // restart the timer.
        if (!canScroll() || interval <= 0 || running) return;
        this.interval = interval;
        running = true;
        autoScrollTimer.setListener(this);
        autoScrollTimer.start(this.interval, this.interval);
    }

    /**
     * 停止自动轮播
     */
    public void stopAutoScroll() {
        running = false;
        autoScrollTimer.stop();
        autoScrollTimer.setListener(null);
    }

    /**
     * 恢复自动轮播，使用上一次设置的间隔
     */
    protected void resumeAutoScroll() {
        // Before any startAutoScroll the interval is still 0, so resume does nothing.
        if (!canScroll() || interval <= 0 || running) return;
        running = true;
        autoScrollTimer.setListener(this);
        autoScrollTimer.start(interval, interval);
    }

    /**
     * 重置轮播状态标记
     */
    public void resetAutoScroll() {
        running = false;
        resumePending = false;
    }

    /**
     * 动画结束执行回调
     */
    @Override
    protected void onPageTransitionEnd() {
        if (resumePending) {
            startNextPage();
        }
    }


    @Override
    public void setAdapter(BaseAdapter adapter) {
        // The old timer is stopped before the adapter changes so no tick turns pages of the new
        // adapter; auto-scroll is not restarted here.
        stopAutoScroll();
        resetAutoScroll();
        super.setAdapter(adapter);
    }
}
