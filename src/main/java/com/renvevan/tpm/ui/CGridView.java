/*
 * A grid with a fixed column count that builds its children from a BaseAdapter and places them in
 * equal cells. refreshViews rebinds existing children by index, removes surplus ones and appends
 * new ones. onMeasure gives every child the column width and the first child's layout height, then
 * sizes the view to fit all rows. onLayout splits the actual bounds evenly across columns and rows
 * and places children row by row. With numColumn at its default of 0, no children are measured or
 * placed.
 */
package com.renvevan.tpm.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renvevan.tpm.R;

import unnamed.BaseListAdapter;
import unnamed.Logger;

public class CGridView extends ViewGroup {

    private int columnCount;
    private int horizontalSpacing;
    private int verticalSpacing;

    private BaseAdapter adapter;

    public CGridView(Context context) {
        this(context, null);
    }

    public CGridView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.gridViewAttrStyle);
    }

    public CGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CGridView, defStyle, 0);
        // A count of 0 makes both measuring and layout skip the children.
        columnCount = typedArray.getInteger(R.styleable.CGridView_numColumn, 0);
        horizontalSpacing = typedArray.getDimensionPixelSize(R.styleable.CGridView_horizontal_space, 0);
        verticalSpacing = typedArray.getDimensionPixelSize(R.styleable.CGridView_vertical_space, 0);
        typedArray.recycle();
    }

    public void refreshViews() {
        if (adapter == null)
            return;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            // When the adapter now has fewer items, the children from i onward are removed and the
            // method returns early.
            if (i >= adapter.getCount()) {
                removeViews(i, childCount - i);
                return;
            }

            // rebinds the existing child in place
            adapter.getView(i, getChildAt(i), this);
        }

        // New items get no convertView, so the adapter inflates them fresh before they are
        // appended in order.
        if (childCount < adapter.getCount()) {
            for (int i = childCount; i < adapter.getCount(); i++) {
                View view = adapter.getView(i, null, this);
                addView(view);
            }
        }

        postInvalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (columnCount == 0)
            return;

        Logger.log("CGridView", "l = " + l + " t = " + t + " r = " + r + " b = " + b);
        int childCount = getChildCount();
        if (childCount == 0) {
            return;
        }

        // Rows are rounded up: 7 children in 3 columns give 2 + 1 = 3 rows.
        int row = childCount / columnCount + (childCount % columnCount == 0 ? 0 : 1);
        // With 320 px of width, 3 columns and 10 px spacing, each cell is (320 - 20) / 3 = 100 px.
        int width = (r - l - (columnCount - 1) * horizontalSpacing) / columnCount;
        // Cell height comes from the bounds given to this view, so it can differ from the child
        // height used in onMeasure.
        int height = (b - t - (row - 1) * verticalSpacing) / row;

        Logger.log("CGridView", "width = " + width + " height = " + height);

        int left = 0;
        int top = 0;
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            childView.layout(left, top, left + width, top + height);

            Logger.log("CGridView", "left = " + left + " top = " + top);

            // After the last column, the cursor returns to the left edge and drops one row plus
            // the spacing.
            if ((i + 1) % columnCount == 0) {
                left = 0;
                top += height + verticalSpacing;
            } else {
                left += width + horizontalSpacing;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measureHeight = 0;

        int childCount = getChildCount();
        if (childCount > 0 && columnCount > 0) {
            int width = (measureWidth - (columnCount - 1) * horizontalSpacing) / columnCount;
            int row = childCount / columnCount + (childCount % columnCount == 0 ? 0 : 1);
            // Every child is forced to this height, so items are expected to share the first
            // child's fixed pixel height.
            int height = getChildAt(0).getLayoutParams().height;

            for (int i = 0; i < childCount; i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                                      MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }

            // For example, 3 rows of 80 px with 10 px spacing give 3 * 80 + 2 * 10 = 260 px.
            measureHeight = row * height + (row - 1) * verticalSpacing;
            Logger.log("CGridView", "width = " + measureWidth);
            Logger.log("CGridView", "measureHeight = " + measureHeight);
        }
        // With no children or no columns, the measured height stays 0.
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(measureWidth, MeasureSpec.EXACTLY),
                             MeasureSpec.makeMeasureSpec(measureHeight, MeasureSpec.EXACTLY));
    }

    /**
     * Setting the adapter builds the children at once.
     */
    public void setAdapter(BaseListAdapter listAdapter) {
        adapter = listAdapter;
        refreshViews();
    }
}
