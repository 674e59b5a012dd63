/*
 * Keeps a row of title views in step with a list adapter and a ViewPager, marking one child as
 * selected. Adapter changes reach updateTitles through a data observer, which reuses, adds or
 * removes children so the child count matches the adapter count, then reapplies the stored
 * position. Tapping a child selects it, moves the pager and notifies the title listener. Pages
 * selected in the pager call setPosition through onPageSelect, so both paths share the position
 * field. setAdapter and setViewPager each rebuild the titles, so either may be called first.
 */
package com.renvevan.tpm.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import unnamed.BaseListAdapter;
import unnamed.NoOpPageListener;

public class CViewPagerTitle extends LinearLayout implements View.OnClickListener {

    private BaseListAdapter adapter;
    private ViewPager mViewPager;
    private int position = 0;
    private OnTitleClickListener titleClickListener;
    /**
     * Posts the rebuild instead of running it inline, so children are changed from the view's
     * message queue after the notification returns.
     */
    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            post(new Runnable() {
                @Override
                public void run() {
                    updateTitles();
                }
            });
        }

        @Override
        public void onInvalidated() {
        }
    };


    public CViewPagerTitle(Context context) {
        this(context, null);
    }

    public CViewPagerTitle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CViewPagerTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Reused children are passed to createItemView as the view to fill and its return value is
     * ignored, so the adapter must update them in place. With 5 items and 3 children, children 0
     * to 2 are refilled and items 3 and 4 are created and attached; with 2 items, child 2 loses
     * its listener and is removed.
     */
    private void updateTitles() {
        if (adapter != null) {
            int size = adapter.getCount();
            int origin = getChildCount();
            View child;
            for (int i = 0; i < Math.min(size, origin); i++) {
                child = getChildAt(i);
                adapter.createItemView(i, child, this);
            }
            if (size > origin) {
                for (int i = origin; i < size; i++) {
                    child = adapter.createItemView(i, null, this);
                    child.setOnClickListener(this);
                    addView(child);
                }
            } else if (size < origin) {
                for (int i = size; i < origin; i++) {
                    getChildAt(i).setOnClickListener(null);
                }
                removeViews(size, origin - size);
            }
        } else {
            removeAllViews();
        }
        // Children may have been created or removed above, so the selected flag is reapplied from
        // the stored position.
        setPosition(position);
    }

    protected void onPageScrollState(int state) {
    }

    protected void onPageScroll(int position, float offset, int offsetPixels) {
    }

    protected void onPageSelect(int position) {
        setPosition(position);
    }

    /**
     * Finds the tapped child's index by identity; a view that is not a direct child changes
     * nothing.
     */
    @Override
    public void onClick(View v) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) == v) {
                position = i;
                setPosition(position);
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(position, true);
                }
                if (titleClickListener != null) {
                    titleClickListener.onTitleClick(i);
                }
                return;
            }
        }
    }

    public void setAdapter(BaseListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (this.adapter != null) {
            this.adapter.registerDataSetObserver(dataObserver);
        }
        updateTitles();
    }

    public void setOnTitleClickListener(OnTitleClickListener l) {
        this.titleClickListener = l;
    }

    /**
     * No range check: a position outside the child count leaves every child unselected.
     */
    public void setPosition(int position) {
        this.position = position;
        View v;
        for (int i = 0; i < getChildCount(); i++) {
            v = getChildAt(i);
            v.setSelected(i == position);
        }
    }

    public void setViewPager(ViewPager view) {
        mViewPager = view;
        // Replaces the pager's single page-change listener and forwards its events to the
        // protected hooks, which subclasses can override.
        mViewPager.setOnPageChangeListener(new NoOpPageListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                onPageScrollState(state);
            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                onPageScroll(position, offset, offsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                onPageSelect(position);
            }
        });
        updateTitles();
    }

    public interface OnTitleClickListener {
        public void onTitleClick(int position);
    }
}
