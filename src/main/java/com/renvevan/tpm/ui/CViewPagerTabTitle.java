/*
 * Tab strip built on CViewPagerTitle. TabAdapter makes one view per title with a notice dot driven
 * by its notices array, and dispatchDraw paints the scroll bar over the children. setPosition and
 * onPageScroll only store the position and offset and invalidate, leaving the drawing to
 * dispatchDraw. onPageSelect also reports the chosen page to an OnTitleSelectionListener.
 */
package com.renvevan.tpm.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevan.tpm.R;

import java.util.Arrays;

import unnamed.BaseListAdapter;

/**
 * Tab strip for a ViewPager: one title per page (from title_src or setTitle), a red dot per tab,
 * and a scroll bar under the selected tab that follows the pager while it scrolls.
 */
public class CViewPagerTabTitle extends CViewPagerTitle {

    private int scrollBarHeight;
    /**
     * 滚动条宽度占标签宽度的比例
     */
    private float scrollBarRatio;
    private Paint barPaint;

    private int scrollPosition;
    private float scrollOffset;

    private TabAdapter tabAdapter;

    private OnTitleSelectionListener selectionListener;

    public CViewPagerTabTitle(Context context) {
        this(context, null);
    }

    public CViewPagerTabTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CViewPagerTabTitle);
        scrollBarHeight = a.getDimensionPixelSize(R.styleable.CViewPagerTabTitle_scroll_bar_height, 0);
        int scrollBarColor = a.getColor(R.styleable.CViewPagerTabTitle_scroll_bar_color, 0);
        // Defaults to 1, so the bar spans the whole tab; 0.5 would draw it half as wide and
        // centred.
        scrollBarRatio = a.getFloat(R.styleable.CViewPagerTabTitle_scroll_bar_ratio, 1f);
        // Reads 0 when title_src is absent; then no titles are set until setTitle is called.
        int titleRes = a.getResourceId(R.styleable.CViewPagerTabTitle_title_src, 0);
        a.recycle();

        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setColor(scrollBarColor);
        setWillNotDraw(false);

        tabAdapter = new TabAdapter(context);
        if (titleRes != 0) {
            setTitle(getResources().getStringArray(titleRes));
        }
    }

    public void setTitle(String[] titles) {
        tabAdapter.setItems(Arrays.asList(titles));
        // setAdapter runs on each call, so the strip rebuilds its tabs from the new titles.
        setAdapter(tabAdapter);
    }

    /**
     * 显示或隐藏标签上的红点
     */
    public void setTabNotice(int index, boolean show) {
        // Kept in the adapter so tabs bound later show the dot too. A tab already on screen is
        // changed directly, and an index past the children is only stored.
        tabAdapter.notices.put(index, show);
        if (index < getChildCount()) {
            getChildAt(index).findViewById(R.id.iv_notice).setVisibility(show ? VISIBLE : GONE);
        }
    }

    public void setOnTitleSelectionListener(OnTitleSelectionListener listener) {
        this.selectionListener = listener;
    }

    @Override
    public void setPosition(int position) {
        super.setPosition(position);
        scrollPosition = position;
        // A jump has no in-between position, so the offset is reset and the bar sits exactly under
        // the new tab.
        scrollOffset = 0;
        invalidate();
    }

    @Override
    protected void onPageScroll(int position, float offset, int offsetPixels) {
        scrollPosition = position;
        scrollOffset = offset;
        invalidate();
    }

    @Override
    protected void onPageSelect(int position) {
        super.onPageSelect(position);
        if (selectionListener != null) {
            selectionListener.onTitleSelected(position);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Nothing is drawn with no bar height or with a position outside the children, as before
        // any titles are set.
        if (scrollBarHeight <= 0 || scrollPosition < 0 || scrollPosition >= getChildCount()) {
            return;
        }
        // Tab edges are interpolated towards the next tab by the scroll offset.
        View current = getChildAt(scrollPosition);
        float left = current.getLeft();
        float right = current.getRight();
        // The last tab has no next one, so the bar stays under it whatever the offset.
        if (scrollOffset > 0 && scrollPosition + 1 < getChildCount()) {
            View next = getChildAt(scrollPosition + 1);
            left += (next.getLeft() - left) * scrollOffset;
            right += (next.getRight() - right) * scrollOffset;
        }
        float barWidth = (right - left) * scrollBarRatio;
        // For example, a current tab from 0 to 100 and a next tab from 100 to 200 at offset 0.5
        // give edges 50 and 150. With ratio 0.6 the bar is 60 wide and runs from 70 to 130 in the
        // bottom scrollBarHeight pixels.
        float barLeft = left + (right - left - barWidth) / 2;
        canvas.drawRect(barLeft, getHeight() - scrollBarHeight, barLeft + barWidth, getHeight(), barPaint);
    }

    public interface OnTitleSelectionListener {
        void onTitleSelected(int position);
    }

    /**
     * Binds into the passed view, because CViewPagerTitle reuses its children in place.
     */
    private static class TabAdapter extends BaseListAdapter<String> {
        private SparseBooleanArray notices = new SparseBooleanArray();

        TabAdapter(Context context) {
            super(context);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.item_view_pager_tab_title, parent, false);
            }
            TextView title = (TextView) convertView.findViewById(R.id.tv_title);
            title.setText(getItems().get(position));
            // An index never passed to setTabNotice reads false and hides its dot. Visibility is
            // set both ways because the passed view may have shown a dot before.
            convertView.findViewById(R.id.iv_notice).setVisibility(notices.get(position) ? VISIBLE : GONE);
            return convertView;
        }
    }
}
