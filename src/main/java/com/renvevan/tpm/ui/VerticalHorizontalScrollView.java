/*
 * Turns pages of the auto-scrolling page view by swipe as well as by timer, along either the
 * horizontal or the vertical axis. dispatchTouchEvent takes every touch: a fast enough drag past
 * the touch slop becomes an up event that shows the previous or next page, while a plain tap is
 * reported as a page click. The orientation picks the animation pairs for forward and backward
 * moves. Scroll-state callbacks pause the auto-scroll timer during a transition and resume it
 * afterward.
 */
package com.renvevan.tpm.ui;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.renvevan.tpm.R;

import unnamed.Logger;

/**
 * 垂直和水平滚动视图
 */
public class VerticalHorizontalScrollView extends PageAutoScrollView {
    /**
     * 触摸点
     */
    private PointF touchDownPoint;
    /**
     * 滚动速率追踪器
     */
    private VelocityTracker velocityTracker;

    /**
     * 滚动滑动距离，用来区分是手指的点击还是滑动如果超过这个距离，判定手指在滑动
     */
    private int touchSlop;
    /**
     * 最大fling速度，单位：像素/s
     */
    private int maxFlingVelocity;
    /**
     * 移动拖动距离
     */
    private int slideOffset = 0;

    /**
     * 方向,水平是LinearLayout.HORIZONTAL，垂直是LinearLayout.VERTICAL
     */
    private int orientation = LinearLayout.HORIZONTAL;
    /**
     * 页面切换动画监听器
     */
    private Animation.AnimationListener pageAnimationListener =
            new PageAnimationListener();

    /**
     * 显示上一页时的滑入和滑出动画
     */
    private Animation slideInAnim;
    private Animation slideOutAnim;

    public VerticalHorizontalScrollView(Context context) {
        this(context, null);
    }

    public VerticalHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * @param context      Context
     * @param attrs        AttributeSet
     * @param defStyleAttr int
     */
    public VerticalHorizontalScrollView(Context context, AttributeSet attrs,
                                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * 速率追踪
     */
    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    /**
     * 滑动，获取上一个页面
     *
     * @return 上一张图片索引
     */
    private int getPrevSelection() {
        // Adding the count keeps the value non-negative before the modulo: with 3 items, selection
        // 0 gives (3 + 0 - 1) % 3 = 2.
        return (adapter.getCount() + selection - 1) % adapter.getCount();
    }

    /**
     * 释放VelocityTracker
     */
    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            // The recycled tracker is dropped so the next down event obtains a fresh one; a null
            // tracker also marks the current gesture as already handled.
            velocityTracker = null;
        }
    }

    @Override
    protected void notifyScrollState(int scrollState) {
        super.notifyScrollState(scrollState);
        // 切换动画开始时暂停轮播，结束后恢复
        if (scrollState == 2) {
            // stopAutoScroll clears running, so the resume on state 1 can restart the timer with
            // the last interval; if auto-scroll was never started, the interval is 0 and resume
            // does nothing.
            stopAutoScroll();
        } else if (scrollState == 1) {
            resumeAutoScroll();
        }
    }

    /**
     * 拦截所有触摸事件，快速滑动时切换页面，否则视为点击
     * @param ev 运动事件
     * @return 是处理标示
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // During a transition every event is swallowed, so neither swipes nor taps can start
        // another page change.
        if (isAnimating()) {
            return true;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps the parent from taking over the gesture until it ends; released again on
                // up or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (isAnimating()) return true;
                touchDownPoint = new PointF(ev.getX(), ev.getY());
                trackVelocity(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                Logger.debug("VerticalScrollView", "ACTION_MOVE");
                if (velocityTracker == null || touchDownPoint == null) {
                    break;
                }
                velocityTracker.addMovement(ev);
                float velocity = 0, offset = 0;
                // Velocity in pixels per second, capped at maxFlingVelocity, read along the axis
                // of the current orientation.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                if (orientation == LinearLayout.HORIZONTAL) {
                    velocity = velocityTracker.getXVelocity();
                    offset = ev.getX() - touchDownPoint.x;
                } else if (orientation == LinearLayout.VERTICAL) {
                    velocity = velocityTracker.getYVelocity();
                    offset = ev.getY() - touchDownPoint.y;
                }
                // Example, horizontal: down at x = 100 and a move to x = 40 at -900 px/s gives an
                // offset of -60; if touchSlop is below 60, both limits pass and slideOffset
                // becomes -60, a move to the next page.
                if (Math.abs(velocity) > 600.0f && Math.abs(offset) > touchSlop) {
                    Logger.debug("VerticalHorizontalScrollView", "ACTION_MOVE mSlide");
                    slideOffset = (int) offset;
                    // The event is rewritten as ACTION_UP and dispatched again, so the page change
                    // runs in the up branch; that branch releases the tracker, so later moves of
                    // this gesture stop at the null check.
                    ev.setAction(MotionEvent.ACTION_UP);
                    dispatchTouchEvent(ev);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                Logger.debug("VerticalScrollView", "ACTION_UP");
                if (velocityTracker != null) {
                    releaseVelocityTracker();
                    // A positive offset, a drag right or down, shows the previous page and a
                    // negative one shows the next; zero on a real up is a tap, while a cancel with
                    // zero offset does nothing.
                    if (slideOffset > 0) {
                        showPrevious();
                    } else if (slideOffset < 0) {
                        startNextPage();
                    } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                        notifyClick(selection);
                    }
                    slideOffset = 0;
                    touchDownPoint = null;
                }
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 显示上一个，在左侧滑入
     */
    protected void showPrevious() {
        if (!canScroll()) return;
        if (isAnimating()) return;
        animating = true;
        nextView = obtainItemView(nextView, getPrevSelection());
        nextView.setVisibility(View.VISIBLE);
        // slideInAnim carries the page animation listener set in setOrientation, so its end swaps
        // the views and clears animating just as for a forward move.
        nextView.startAnimation(slideInAnim);
        currentView.startAnimation(slideOutAnim);
        selection = getPrevSelection();
    }

    /**
     * 修改方向
     *
     * @param orientation 水平是LinearLayout.HORIZONTAL，垂直是LinearLayout.VERTICAL
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        if (orientation == LinearLayout.HORIZONTAL) {
            setInAnim(R.anim.anim_fragment_in_from_right);
            setOutAnim(R.anim.anim_fragment_out_to_left);
            slideInAnim = AnimationUtils.loadAnimation(getContext(),
                    R.anim.anim_fragment_in_from_left);
            slideOutAnim = AnimationUtils.loadAnimation(getContext(),
                    R.anim.anim_fragment_out_to_right);
        } else {
            setInAnim(R.anim.anim_banner_in_from_bottom);
            setOutAnim(R.anim.anim_banner_out_to_top);
            slideInAnim = AnimationUtils.loadAnimation(getContext(),
                    R.anim.anim_banner_in_from_top);
            slideOutAnim = AnimationUtils.loadAnimation(getContext(),
                    R.anim.anim_banner_out_to_bottom);
        }
        // Only the backward in animation gets the listener here; the forward in animation gets it
        // through setInAnim.
        slideInAnim.setAnimationListener(pageAnimationListener);
    }
}
