/*
 * Bottom tab bar whose tabs each pair an icon with a title from one item layout. Each tab is
 * inflated and then registered through the base addTab, which wires its click to selection.
 * setTabIcon later swaps one tab's icon by child position.
 */
package com.renvevan.tpm.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevan.tpm.R;

/**
 * 底部Tab
 */
public class CTabBarBottom extends CTabBar {

  public CTabBarBottom(Context context) {
    super(context);
  }

  public CTabBarBottom(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CTabBarBottom(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void addTab(int titleRes, int drawRes) {
    // Inflated with attachToRoot false so that the base addTab does the only addView and the click
    // wiring.
    View tab = LayoutInflater.from(getContext()).inflate(R.layout.frame_tab_bar_bottom_item, this,
        false);
    ImageView ivIcon = (ImageView) tab.findViewById(R.id.iv_item);
    ivIcon.setImageResource(drawRes);

    TextView tvTitle = (TextView) tab.findViewById(R.id.tv_item);
    tvTitle.setText(titleRes);

    addTab(tab);
  }

  public void setTabIcon(int index, int drawRes) {
    // Indexes at or beyond the child count are ignored. Lookup is by child position, which matches
    // the tab index only while every child was added as a tab.
    if (index < getChildCount()) {
      View tabView = getChildAt(index);
      ImageView iv = (ImageView) tabView.findViewById(R.id.iv_item);
      if (iv != null) {
        iv.setImageResource(drawRes);
      }
    }
  }
}
