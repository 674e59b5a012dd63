/*
 * Subclass of PopupMessageView, set to vertical orientation, that keeps its own reference to the
 * adapter so updateItems can hand the same adapter to the superclass setAdapter again.
 */
package com.renvevan.tpm.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;

/**
 * Vertical list that shows every adapter row as a child, for use inside a scrolling parent.
 */
public class CNoScrollListView extends PopupMessageView {

    private BaseAdapter adapter;

    public CNoScrollListView(Context context) {
        this(context, null);
    }

    public CNoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        super.setAdapter(adapter);
    }

    /**
     * Rebinds the rows after the adapter's items changed.
     */
    public void updateItems() {
        super.setAdapter(adapter);
    }
}
