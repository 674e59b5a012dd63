/*
 * Linear layout whose children mirror a BaseAdapter. setAdapter reconciles the existing child list
 * with the adapter's count by rebinding, adding or removing item views, and a null adapter clears
 * them all. itemViews keeps the children in adapter order, so position i pairs with the view at
 * index i.
 */
package com.renvevan.tpm.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息/选项视图
 */
public class PopupMessageView extends LinearLayout {
    /**
     * 子项View
     */
    private List<View> itemViews = new ArrayList<>();

    /**
     * @param context Context
     */
    public PopupMessageView(Context context) {
        super(context);
    }

    /**
     * @param context Context
     * @param attrs   AttributeSet
     */
    public PopupMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param context      Context
     * @param attrs        AttributeSet
     * @param defStyleAttr int
     */
    public PopupMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 根据adapter更新子项：已有的itemViews通过
     * {@link BaseAdapter#getView(int, View, android.view.ViewGroup)}重用；
     * adapter数量更少时，多余的itemViews从视图树移除，并从itemViews删除。
     * <p>adapter数量更多时，循环调用adapter的
     * {@link BaseAdapter#getView(int, View, android.view.ViewGroup)}方法，添加新子项View</p>
     * adapter为null时，移除全部子项。
     *
     * @param adapter BaseAdapter
     */
    public void setAdapter(BaseAdapter adapter) {
        if (adapter == null) {
            removeAllViews();
            itemViews.clear();
        } else {
            int min = Math.min(adapter.getCount(), itemViews.size());
            for (int i = 0; i < min; i++) {
                // The returned view is ignored, so the adapter must rebind convertView in place
                // for reused items.
                adapter.getView(i, itemViews.get(i), this);
            }
            if (adapter.getCount() > min) {
                // Example: 2 existing views and 5 items rebinds positions 0 and 1 and appends new
                // views for 2, 3 and 4.
                for (int i = min; i < adapter.getCount(); i++) {
                    View child = adapter.getView(i, null, this);
                    addView(child);
                    itemViews.add(child);
                }
            } else {
                // Example: 5 existing views and 3 items removes views 3 and 4. They are collected
                // first and removed from itemViews after the loop, so indices stay valid while
                // iterating.
                List<View> tempList = new ArrayList<>();
                for (int i = min; i < itemViews.size(); i++) {
                    View v = itemViews.get(i);
                    removeView(v);
                    tempList.add(v);
                }
                itemViews.removeAll(tempList);
            }
        }
        postInvalidate();
    }
}
