/*
 * Shows a row of identical indicator images, one per slide, and marks only the image at the
 * selected index as selected. The count, image and starting index come from styled attributes.
 * setupItems rebuilds the row, and setSelect afterwards only moves the selected state.
 */
package com.renvevan.tpm.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvevan.tpm.R;

/**
 * 幻灯片图标
 */
public class CSliderView extends LinearLayout {

  /**
   * Starts empty so setSelect loops over nothing before any items exist.
   */
  private View[] itemViews = new View[0];
  private int sliderCount;
  private int itemImageRes;
  private int selectedIndex;

  public CSliderView(Context context) {
    this(context, null);
  }

  public CSliderView(Context context, AttributeSet attrs) {
    this(context, attrs, R.attr.sliderViewAttrStyle);
  }

  public CSliderView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.CSliderView,
        defStyle, 0);
    sliderCount = t.getInt(R.styleable.CSliderView_item_num, 0);
    itemImageRes = t.getResourceId(R.styleable.CSliderView_src, 0);
    selectedIndex = t.getInteger(R.styleable.CSliderView_selected, 0);
    t.recycle();

    // Items are built during construction only when both a positive count and a nonzero image
    // resource were given.
    if (sliderCount > 0 && itemImageRes > 0) {
      setupItems(sliderCount, selectedIndex);
    }
  }

  public void setupItems(int sliderCount, int defaultIndex) {
    //清空
    removeAllViews();

    this.sliderCount = sliderCount;
    this.selectedIndex = defaultIndex;

    // All children were removed above and are recreated here, so earlier item views are dropped; a
    // count of zero leaves the row empty.
    itemViews = new ImageView[sliderCount];
    LayoutInflater li = LayoutInflater.from(getContext());

    for (int i = 0; i < sliderCount; i++) {
      ImageView iv = (ImageView) li.inflate(R.layout.slider_view_item, this, false);
      iv.setImageResource(itemImageRes);
      addView(iv);
      itemViews[i] = iv;
    }
    setSelect(selectedIndex);
  }

  public void setSelect(int index) {
    selectedIndex = index;
    // An index outside 0 to count minus 1 leaves every item unselected.
    for (int i = 0; i < itemViews.length; i++) {
      itemViews[i].setSelected(i == index);
    }
  }

}
