/*
 * ListView subclass that adds pull-to-refresh and load-more. handleTouch moves a four-state
 * machine and stretches the head through its top padding, and updateState redraws the head for
 * each new state. onScroll asks OnLoadMoreListener for the next page when the foot comes into
 * view. The owner ends each round with onRefreshComplete or onLoadMoreComplete, because no new
 * refresh or load starts until then.
 */
package com.renvevan.tpm.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvevan.tpm.R;

/**
 * ListView with a pull-to-refresh head and a load-more foot. The head is always row 0; it is
 * collapsed (negative top padding) unless a pull or a refresh shows it.
 */
public class CListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Head states; state starts at DONE and returns to it on a short release or on
     * onRefreshComplete.
     */
    private static final int RELEASE_TO_REFRESH = 0;
    private static final int PULL_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int DONE = 3;

    /**
     * 手指移动距离与头部露出距离之比
     */
    private static final int RATIO = 3;

    private int state = DONE;

    private boolean refreshEnabled = true;
    private boolean moreEnabled = true;
    private boolean loadingMore;
    /**
     * Item count when load-more was last asked, so a failed or empty load is not asked again for
     * the same rows.
     */
    private int loadMoreCount = -1;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener moreListener;

    private View headView;
    private ImageView arrowImage;
    private ProgressBar progressBar;
    private TextView tipsTextView;
    /**
     * Natural head height, measured once in the constructor; a pull must reveal this much before a
     * release starts a refresh.
     */
    private int headHeight;

    private View footContent;

    private Animation rotateAnimation;
    private Animation reverseAnimation;

    /**
     * Y of the touch where the current pull began; pull distance is measured from here.
     */
    private int touchStartY;
    private boolean pulling;
    /**
     * Set when a pull crosses into RELEASE_TO_REFRESH, so that dropping back below the threshold
     * plays the reverse arrow animation once.
     */
    private boolean reachedThreshold;

    public CListView(Context context) {
        this(context, null);
    }

    public CListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public CListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = LayoutInflater.from(context);

        headView = inflater.inflate(R.layout.list_view_head, this, false);
        arrowImage = (ImageView) headView.findViewById(R.id.head_arrowImageView);
        progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
        tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
        // Measured with unspecified specs because the list has not laid the head out yet; this
        // gives the head's own wanted height.
        headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headHeight = headView.getMeasuredHeight();
        // A top padding of minus its height pushes the head fully above the list, so it takes no
        // visible space while collapsed.
        setHeadPadding(-headHeight);
        // Added as not selectable, so it does not act as a clickable list item; it still counts in
        // getHeaderViewsCount.
        addHeaderView(headView, null, false);

        View footView = inflater.inflate(R.layout.list_view_foot, this, false);
        footContent = footView.findViewById(R.id.foot_content);
        footContent.setVisibility(GONE);
        addFooterView(footView, null, false);

        rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.listview_rotate);
        reverseAnimation = AnimationUtils.loadAnimation(context, R.anim.listview_reverse);

        setOnScrollListener(this);
    }

    private void setHeadPadding(int top) {
        headView.setPadding(headView.getPaddingLeft(), top, headView.getPaddingRight(), headView.getPaddingBottom());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The last row (the foot) is on screen: ask for the next page once per item count.
        if (moreEnabled && moreListener != null && !loadingMore && state != REFRESHING
                && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount
                && totalItemCount != loadMoreCount) {
            // totalItemCount counts the head and foot, so 20 rows give 22, and the check above
            // needs at least one real row. For example, first visible 12 plus 10 visible reaches
            // 22, so a load starts and 22 is stored. A load that adds nothing leaves 22 and no new
            // request goes out, while 10 new rows make 32 and allow the next one.
            loadMoreCount = totalItemCount;
            loadingMore = true;
            footContent.setVisibility(VISIBLE);
            moreListener.loadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches are always passed on to ListView, so normal scrolling keeps working during a
        // pull.
        if (refreshEnabled && refreshListener != null) {
            handleTouch(ev);
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Same states as CEmptyNoteView: a pull from the top row arms a refresh once the head shows in
     * full, and the release starts it.
     */
    private void handleTouch(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A pull starts only when row 0, the head, is the first visible row.
            if (getFirstVisiblePosition() == 0 && !pulling) {
                pulling = true;
                touchStartY = (int) ev.getY();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            int tempY = (int) ev.getY();
            // A pull can also begin mid-gesture, once the list has scrolled back to its top row.
            if (!pulling && getFirstVisiblePosition() == 0) {
                pulling = true;
                touchStartY = tempY;
            }
            if (state != REFRESHING && pulling) {
                // RATIO damps the pull. With a 60 px head, a 90 px finger move gives distance 30
                // and top padding -30, so half the head shows; a 180 px move gives 60, which arms
                // the refresh.
                int distance = (tempY - touchStartY) / RATIO;
                if (state == DONE && distance > 0) {
                    state = PULL_TO_REFRESH;
                    updateState();
                }
                if (state == PULL_TO_REFRESH) {
                    // Keeps the list pinned to the top while the head grows, so the move stretches
                    // the head instead of scrolling rows.
                    setSelection(0);
                    if (distance >= headHeight) {
                        state = RELEASE_TO_REFRESH;
                        reachedThreshold = true;
                        updateState();
                    } else if (distance <= 0) {
                        state = DONE;
                        updateState();
                    }
                } else if (state == RELEASE_TO_REFRESH) {
                    setSelection(0);
                    if (distance < headHeight && distance > 0) {
                        state = PULL_TO_REFRESH;
                        updateState();
                    } else if (distance <= 0) {
                        state = DONE;
                        updateState();
                    }
                }
                if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
                    // Past the threshold the padding turns positive, so the head can be pulled
                    // lower than its own height.
                    setHeadPadding(distance - headHeight);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (state == PULL_TO_REFRESH) {
                state = DONE;
                updateState();
            } else if (state == RELEASE_TO_REFRESH) {
                // A release past the threshold makes updateState pin the head at padding 0 and
                // calls the listener once; the state stays REFRESHING until onRefreshComplete.
                state = REFRESHING;
                updateState();
                refreshListener.refresh();
            }
            // Cleared on every release or cancel, so the next gesture must start a fresh pull.
            pulling = false;
            reachedThreshold = false;
            break;
        }
    }

    private void updateState() {
        switch (state) {
        case RELEASE_TO_REFRESH:
            arrowImage.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);
            arrowImage.clearAnimation();
            arrowImage.startAnimation(rotateAnimation);
            tipsTextView.setText(R.string.loosen_refresh);
            break;
        case PULL_TO_REFRESH:
            arrowImage.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);
            arrowImage.clearAnimation();
            tipsTextView.setText(R.string.drop_down_refresh);
            if (reachedThreshold) {
                reachedThreshold = false;
                arrowImage.startAnimation(reverseAnimation);
            }
            break;
        case REFRESHING:
            // Padding 0 shows the head at exactly its own height while the refresh runs.
            setHeadPadding(0);
            arrowImage.clearAnimation();
            arrowImage.setVisibility(GONE);
            progressBar.setVisibility(VISIBLE);
            tipsTextView.setText(R.string.refreshing);
            break;
        case DONE:
            setHeadPadding(-headHeight);
            arrowImage.clearAnimation();
            progressBar.setVisibility(GONE);
            tipsTextView.setText(R.string.drop_down_refresh);
            break;
        }
    }

    public void setRefreshEnable(boolean enable) {
        refreshEnabled = enable;
    }

    /**
     * Switching it on again also allows a new load for the current rows.
     */
    public void setMoreEnable(boolean enable) {
        moreEnabled = enable;
        if (enable) {
            loadMoreCount = -1;
        } else {
            loadingMore = false;
            footContent.setVisibility(GONE);
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setMoreListener(OnLoadMoreListener listener) {
        this.moreListener = listener;
    }

    public void onRefreshComplete() {
        // Collapses the head and lets the next pull start; called with no refresh running, it only
        // resets the head.
        state = DONE;
        updateState();
    }

    public void onLoadMoreComplete() {
        // Clears the flag so onScroll may ask again once the item count differs from the last one
        // asked for.
        loadingMore = false;
        footContent.setVisibility(GONE);
    }

    public interface OnRefreshListener {
        void refresh();
    }

    public interface OnLoadMoreListener {
        void loadMore();
    }
}
