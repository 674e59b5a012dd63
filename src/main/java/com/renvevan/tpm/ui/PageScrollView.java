/*
 * Shows one adapter item at a time and animates to the next one. setAdapter binds position 0 into
 * currentView, and startNextPage binds the following position into nextView and starts the in and
 * out animations. When the in animation ends, its listener swaps the two views, hides the old one
 * and sends the scroll-state, selection and transition-end callbacks. The two slot views are
 * reused through the adapter's convertView argument. The animating flag blocks a second page
 * change until the swap, and selection already holds the new index while the animation runs.
 */
package com.renvevan.tpm.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

/**
 * 滚动业务广告视图
 */
public class PageScrollView extends FrameLayout {
    /**
     * 当前显示视图
     */
    protected View currentView;
    /**
     * 准备显示的视图
     */
    protected View nextView;
    /**
     * 页面切换动画监听
     */
    private Animation.AnimationListener animationListener =
            new PageAnimationListener();

    /**
     * 适配器
     */
    protected BaseAdapter adapter;
    /**
     * 是否有多页，可滚动，如果只有一条信息，不滚动
     */
    protected boolean hasMultiplePages;
    /**
     * 页面切换动画状态,如果正在执行动画，返回true，否则返回false
     */
    protected boolean animating;
    /**
     * 进入页面动画和离开页面
     */
    private Animation inAnimation, outAnimation;
    /**
     * 当前显示页面
     */
    protected int selection;
    /**
     * PageScrollView监听器
     */
    private PageScrollListener listener;

    public PageScrollView(Context context) {
        this(context, null);
    }

    public PageScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * @param context      Context
     * @param attrs        AttributeSet
     * @param defStyleAttr int
     */
    public PageScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 根据adapter创建视图，优先重用view
     *
     * @param convertView 用来重用的View
     * @return 创建并使用adapter填充的View
     */
    protected View obtainItemView(View convertView, int position) {
        // The first call for a slot adds the adapter's fresh view as a child; later calls pass
        // that view back as convertView, so each slot view is added once and only rebound
        // afterward.
        View itemView;
        if (convertView == null) {
            itemView = adapter.getView(position, null, this);
            addView(itemView);
        } else {
            itemView = adapter.getView(position, convertView, this);
        }
        return itemView;
    }


    /**
     * 通知 滚动刷新状态变化
     *
     * @param scrollState 状态
     */
    protected void notifyScrollState(int scrollState) {
        if (listener != null) {
            listener.onScrollStateChanged(scrollState);
        }
    }

    /**
     * 通知页面被选择
     *
     * @param index 页面索引
     */
    protected void notifySelected(int index) {
        if (listener != null) {
            listener.onPageSelected(index);
        }
    }

    /**
     * 通知页面点击
     *
     * @param index 页面索引
     */
    protected void notifyClick(int index) {
        if (listener != null) {
            listener.onPageClick(index);
        }
    }

    /**
     * 动画结束执行回调
     */
    protected void onPageTransitionEnd() {
        //do nothing
    }


    /**
     * 滚动到下一页
     */
    public void startNextPage() {
        // Ignored with fewer than two pages or while a transition runs; animating is cleared only
        // in the in-animation listener's onAnimationEnd.
        if (!canScroll()) return;
        if (isAnimating()) return;
        animating = true;
        nextView = obtainItemView(nextView, getNextSelection());
        nextView.setVisibility(View.VISIBLE);
        if (inAnimation != null) {
            nextView.startAnimation(inAnimation);
        }
        if (outAnimation != null) {
            currentView.startAnimation(outAnimation);
        }
        // selection moves to the new index before the animation ends, so click and selection
        // callbacks report the page being shown.
        selection = getNextSelection();
        currentView.setOnClickListener(null);
        // Only the incoming view keeps a click listener; it reads selection at click time, not
        // when it is attached.
        nextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyClick(selection);
            }
        });

    }

    protected boolean canScroll() {
        return hasMultiplePages;
    }

    /**
     * 获取下一个将要显示的页面，索引
     *
     * @return 新的页面索引
     */
    protected int getNextSelection() {
        // Wraps after the last page: with 3 items, selection 2 gives (2 + 1) % 3 = 0.
        return (selection + 1) % adapter.getCount();

    }

    protected boolean isAnimating() {
        return animating;
    }

    /**
     * 设置适配器
     *
     * @param adapter BaseAdapter
     */
    public void setAdapter(BaseAdapter adapter) {
        // A null adapter is rejected with IllegalStateException rather than clearing the view.
        if (adapter == null) {
            throw new IllegalStateException();
        }
        this.adapter = adapter;
        this.selection = 0;
        // With no items no view is created and hasMultiplePages is false, so startNextPage and
        // auto-scroll stay idle.
        if (this.adapter.getCount() == 0) {
            hasMultiplePages = false;
            return;
        }
        currentView = obtainItemView(currentView, selection);
        // A single item is shown but never scrolled.
        hasMultiplePages = this.adapter.getCount() >= 2;
        currentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyClick(selection);
            }
        });
    }

    /**
     * 设置进入动画
     *
     * @param animId 动画ID
     */
    public void setInAnim(int animId) {
        if (inAnimation != null) {
            inAnimation.setAnimationListener(null);
        }
        inAnimation = AnimationUtils.loadAnimation(getContext(), animId);
        // Only the in animation carries the listener, so its end is what completes a page change;
        // the out animation runs alongside without callbacks. The previous in animation's listener
        // is detached first so it no longer drives this view.
        inAnimation.setAnimationListener(animationListener);
    }

    /**
     * 设置监听器
     */
    public void setOnPageScrollViewListener(PageScrollListener l) {
        listener = l;
    }

    /**
     * 设置离开动画
     *
     * @param outResId 动画ID
     */
    public void setOutAnim(int outResId) {
        outAnimation = AnimationUtils.loadAnimation(getContext(), outResId);
    }

    /**
     * PageScrollView监听器
     */
    public interface PageScrollListener {
        /**
         * 当一页被选中
         *
         * @param position 被选中页的索引
         */
        void onPageSelected(int position);

        /**
         * 当一页被点击
         *
         * @param position 被点击选中页的索引
         */
        void onPageClick(int position);

        /**
         * 当PageScrollView的状态改变，执行回调
         *
         * @param scrollState 2 表示切换动画开始，1 表示切换动画结束
         */
        void onScrollStateChanged(int scrollState);
    }

    /**
     * 页面切换动画监听器
     */
    public class PageAnimationListener implements Animation.AnimationListener {

        protected PageAnimationListener() {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // 切换动画开始
            notifyScrollState(2);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // After the swap below, currentView holds the page just shown and nextView holds the
            // hidden old page, ready to be rebound by the next transition.
            animating = false;

            View temp = nextView;
            nextView = currentView;
            nextView.setVisibility(View.GONE);
            currentView = temp;
            // 切换动画结束
            notifyScrollState(1);
            notifySelected(selection);
            // Called last, after the views are swapped and animating is false, so a subclass may
            // start another transition from here.
            onPageTransitionEnd();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            //do nothing
        }
    }

    /**
     * 空实现PageScrollListener
     */
    public static class EmptyPageScrollListener implements PageScrollListener {
        @Override
        public void onPageSelected(int position) {
            //do nothing
        }

        @Override
        public void onPageClick(int position) {
            //do nothing
        }

        @Override
        public void onScrollStateChanged(int scrollState) {
            //do nothing
        }
    }
}
