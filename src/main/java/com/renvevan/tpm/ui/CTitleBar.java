/*
 * Title bar with a left area, a centred title and a right area holding an icon and text, inflated
 * from one layout and hidden until something shows it. Setting the title shows the bar with only
 * the title visible and both sides hidden, so side elements must be turned on after setTitle.
 * Clicks on the left container or left text go to the listener's left callback. Clicks on the
 * right container or right text go to its right callback.
 */
package com.renvevan.tpm.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvevan.tpm.R;

/**
 * 带有部分按钮的标题栏
 */
public class CTitleBar extends RelativeLayout implements View.OnClickListener {

  private View leftContainer;
  private TextView leftText;

  private TextView titleView;

  private View rightContainer;
  private ImageView rightIcon;
  private TextView rightText;

  private TitleBarClickListener clickListener;

  public CTitleBar(Context context) {
    this(context, null);
  }

  public CTitleBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CTitleBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    initViews();
  }

  /**
   * Click handling is registered on both containers and both side texts, so either target on a
   * side reaches the listener.
   */
  private void initViews() {
    View.inflate(getContext(), R.layout.frame_title_bar, this);

    leftContainer = findViewById(R.id.frame_title_bar_left);
    leftContainer.setOnClickListener(this);
    leftText = (TextView) findViewById(R.id.frame_title_bar_tv_left);
    leftText.setOnClickListener(this);

    titleView = (TextView) findViewById(R.id.frame_title_bar_title);

    rightContainer = findViewById(R.id.frame_title_bar_right);
    rightContainer.setOnClickListener(this);
    rightIcon = (ImageView) findViewById(R.id.frame_title_bar_iv_right);
    rightText = (TextView) findViewById(R.id.frame_title_bar_tv_right);
    rightText.setOnClickListener(this);

    // The bar stays hidden until setTitle or showLeftBar shows it.
    setVisibility(GONE);
  }

  /**
   * Resets the sides on each call, which undoes earlier setRightImage, setRightText, setTextLeft
   * or showLeftBar calls.
   */
  private void showTitleOnly() {
    showBar();
    leftContainer.setVisibility(GONE);
    leftText.setVisibility(GONE);
    titleView.setVisibility(VISIBLE);
    rightContainer.setVisibility(GONE);
    rightText.setVisibility(GONE);
  }

  private void showBar() {
    setVisibility(VISIBLE);
  }

  /**
   * 隐藏标题栏
   */
  public void hideBar() {
    setVisibility(GONE);
  }

  /**
   * Shows only the left container; leftText keeps whatever visibility it had.
   */
  public void showLeftBar() {
    showBar();
    leftContainer.setVisibility(VISIBLE);
  }

  @Override
  public void onClick(View v) {
    // Both ids of a side lead to the same callback; clicks are dropped while no listener is set.
    if (v.getId() == R.id.frame_title_bar_left || v.getId() == R.id.frame_title_bar_tv_left) {
      if (clickListener != null) {
        clickListener.onLeftClick(v);
      }
    } else if (v.getId() == R.id.frame_title_bar_right || v.getId() == R.id.frame_title_bar_tv_right) {
      if (clickListener != null) {
        clickListener.onRightClick(v);
      }
    }
  }

  public void setOnTitleBarClickListener(TitleBarClickListener clickListener) {
    this.clickListener = clickListener;
  }

  /**
   * Does not show the bar itself, so it has an effect only after setTitle or showLeftBar and must
   * follow setTitle to stay visible.
   */
  public void setRightImage(int resId) {
    rightContainer.setVisibility(VISIBLE);
    rightIcon.setImageResource(resId);
  }

  public void setRightText(int resId) {
    rightText.setText(resId);
    rightText.setVisibility(VISIBLE);
  }

  public void setRightTextEnabled(boolean enabled) {
    rightText.setEnabled(enabled);
  }

  /**
   * Makes only leftText visible; its container's visibility is left as it is.
   */
  public void setTextLeft(int resId) {
    leftText.setText(resId);
    leftText.setVisibility(VISIBLE);
  }

  public void setTitle(int resId) {
    showTitleOnly();
    titleView.setText(resId);
  }

  public void setTitle(CharSequence title) {
    showTitleOnly();
    titleView.setText(title);
  }


  public interface TitleBarClickListener {

    void onLeftClick(View v);

    void onRightClick(View v);
  }
}
