/*
 * Horizontal bar of tab views. Tapping a tab marks it selected, unmarks the rest and then passes
 * its index to the listener. Subclasses add tabs through addTab, and the index a tab reports is
 * its position in the order of adding.
 */
package com.renvevan.tpm.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class CTabBar extends LinearLayout {

  private List<View> tabViews = new ArrayList<View>();
  private OnTabSelectedListener selectionListener;

  public CTabBar(Context context) {
    this(context, null);
  }

  public CTabBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CTabBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setOrientation(LinearLayout.HORIZONTAL);
  }

  protected void addTab(View tab) {
    addView(tab);
    tabViews.add(tab);

    // Fixed when the tab is added; the click handler always reports this value.
    final int index = tabViews.size() - 1;

    tab.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // Selection is applied before the listener runs, so the listener already sees the new
        // state.
        setSelection(index);
        if (selectionListener != null) {
          selectionListener.onTabSelected(index);
        }
      }
    });
  }

  public void setOnTabBarSelectionListener(OnTabSelectedListener l) {
    selectionListener = l;
  }

  public void setSelection(int index) {
    // An index that matches no tab clears the selection of every tab.
    for (int i = 0; i < tabViews.size(); i++) {
      tabViews.get(i).setSelected(index == i);
    }
  }

  public interface OnTabSelectedListener {

    public void onTabSelected(int index);
  }

}
