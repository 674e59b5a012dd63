/*
 * Shows one stock row that is either rebound in place or, when the data at the same position
 * changes, replaced by an animated swap between two stacked copies of the row. setData chooses
 * between first binding, swap and plain refresh by comparing the new item with the last one it was
 * given. bindItem fills a copy's holder from the item and an optional quote, and setType chooses
 * which extra section is shown. Both animations must be loaded through setAnimIn and setAnimOut
 * before a swap, and stopAllCharts stops the small-chart pulse of both copies.
 */
package com.renvevan.tpm.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvevan.tpm.R;
import com.renvevan.tpm.ui.chart.MinuteChartSmall;

import unnamed.AppUtil;
import unnamed.Logger;
import unnamed.MoneyFormatter;
import unnamed.StockQuote;
import unnamed.UiHelper;
import unnamed.UserStockListResponse;

/**
 * 我的股票-刷新
 */
public class CUserStockRefreshView extends FrameLayout {

  /**
   * Two copies of the same row layout are stacked. shownView is the one on display; spareView is
   * the spare that new data is bound to before the swap animation.
   */
  private View spareView, shownView;
  /**
   * Loaded by setAnimIn and setAnimOut; animIn also carries the listener that hides the outgoing
   * copy.
   */
  private Animation animIn, animOut;

  /**
   * Last item given to setData; it stays null until the first non-null item, which gets the plain
   * first binding.
   */
  private UserStockListResponse.UserStockItem lastItem;

  /**
   * Chooses the extra section: 1 shows the price change values, 2 the inflow, 3 the buy point and
   * nickname; other values show none of these. It is read at bind time, so it must be set before
   * data arrives.
   */
  private int viewType;

  public CUserStockRefreshView(Context context) {
    this(context, null);
  }

  public CUserStockRefreshView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CUserStockRefreshView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    LayoutInflater inflater = LayoutInflater.from(context);
    // Both copies are added to this frame and start hidden; the copy inflated second starts as
    // shownView and is drawn on top.
    spareView = inflater.inflate(R.layout.list_item_cooperation_stock, this, false);
    initItemView(spareView);
    shownView = inflater.inflate(R.layout.list_item_cooperation_stock, this, false);
    initItemView(shownView);
  }

  /**
   * Caches one copy's subviews and is stored as that copy's tag, so binding skips repeated
   * lookups.
   */
  class ItemViewHolder {

    private TextView tvStockName;
    private TextView tvStockCode;
    private MinuteChartSmall minuteChart;

    private View viewBuyOnPoint;
    private TextView tvBuyPointValue;
    private TextView tvNickname;

    private View viewInFlow;
    private TextView tvInFlowValue;

    private View viewHq;
    private TextView tvPrice;
    private TextView tvDiff;
    private TextView tvDiffRatio;

    private ItemViewHolder() {
    }
  }

  private void initItemView(View v) {
    addView(v);
    v.setVisibility(GONE);
    ItemViewHolder holder = new ItemViewHolder();
    v.setTag(holder);
    holder.tvStockName = (TextView) v.findViewById(R.id.tv_stock_name);
    holder.tvStockCode = (TextView) v.findViewById(R.id.tv_stock_code);
    holder.minuteChart = (MinuteChartSmall) v.findViewById(R.id.minute_chart_small);

    holder.viewBuyOnPoint = v.findViewById(R.id.view_buy_on_point);
    holder.tvBuyPointValue = (TextView) v.findViewById(R.id.tv_buy_point_value);
    holder.tvNickname = (TextView) v.findViewById(R.id.tv_nickname);

    holder.viewInFlow = v.findViewById(R.id.view_in_flow);
    holder.tvInFlowValue = (TextView) v.findViewById(R.id.tv_in_flow_value);

    holder.viewHq = v.findViewById(R.id.view_hq);
    holder.tvPrice = (TextView) v.findViewById(R.id.tv_price);
    holder.tvDiff = (TextView) v.findViewById(R.id.tv_diff);
    holder.tvDiffRatio = (TextView) v.findViewById(R.id.tv_diff_ratio);

    // When UiHelper returns a null typeface, the layout's fonts stay in place.
    Typeface boldTypeface = UiHelper.getTypeface();
    if (boldTypeface != null) {
      holder.tvBuyPointValue.setTypeface(boldTypeface);
      holder.tvInFlowValue.setTypeface(boldTypeface);
      holder.tvPrice.setTypeface(boldTypeface);
      holder.tvDiff.setTypeface(boldTypeface);
      holder.tvDiffRatio.setTypeface(boldTypeface);
    }
  }

  /**
   * Puts placeholder text and a neutral background on the price; the change values are blanked
   * only for type 1.
   */
  private void showEmptyValues(ItemViewHolder holder){
    holder.tvPrice.setText(R.string.default_value);
    holder.tvPrice.setBackgroundResource(R.drawable.btn_stock_stop_bg);
    if(viewType==1){
      holder.viewHq.setVisibility(VISIBLE);
      holder.tvDiff.setText(R.string.default_value);
      holder.tvDiffRatio.setText(R.string.default_value);
    }
  }

  private void bindQuote(ItemViewHolder holder, StockQuote quote){
    // The latest price and the previous close must both be positive, which also keeps the ratio
    // division from dividing by zero; otherwise placeholders are shown. With New 10.5 and Yclose
    // 10, the difference is 0.5, the gain background is used and the ratio 0.05 goes to the
    // percent formatter.
    if(quote.New>0&&quote.Yclose>0){
      holder.tvPrice.setText(MoneyFormatter.formatMoney(quote.New));
      float stockDiff = quote.New - quote.Yclose;
      if (stockDiff >= 0) {
        holder.tvPrice.setBackgroundResource(R.drawable.btn_stock_gain_bg);
      } else {
        holder.tvPrice.setBackgroundResource(R.drawable.btn_stock_loss_bg);
      }
      if(viewType == 1){
        holder.viewHq.setVisibility(VISIBLE);
        holder.tvDiff.setText(MoneyFormatter.formatSigned(stockDiff));
        holder.tvDiffRatio.setText(MoneyFormatter.formatSignedPercent(stockDiff / quote.Yclose));
      }
    }else{
      showEmptyValues(holder);
    }
  }

  private void bindItem(UserStockListResponse.UserStockItem item, StockQuote quote, View v) {
    // Reads the holder set in initItemView, so v must be one of the two copies.
    ItemViewHolder holder = (ItemViewHolder) v.getTag();
    if (item != null) {
      holder.tvStockName.setText(item.getStockName());
      holder.tvStockCode.setText(AppUtil.formatStockCode(item.getKey(), item.getExchange()));
      if (quote != null) {
        holder.minuteChart.setMinuteInfo(quote);
        bindQuote(holder, quote);
      }else{
        holder.minuteChart.clearData();
        showEmptyValues(holder);
      }
      if (viewType == 3) {
        // Sections are only ever made visible here, never hidden, so a copy keeps any section
        // shown by an earlier binding.
        holder.viewBuyOnPoint.setVisibility(VISIBLE);
        holder.tvBuyPointValue.setText(MoneyFormatter.formatMoney(item.buy_price));
        holder.tvNickname.setText(item.nick_name);
      } else if (viewType == 2) {
        holder.viewInFlow.setVisibility(VISIBLE);
        holder.tvInFlowValue.setText(item.in_flow + "%");
      }
    }
    // Every binding restarts the small chart's pulse; the swap path stops the outgoing copy's
    // pulse separately.
    holder.minuteChart.startPulse();
  }

  /**
   * The freshly bound spare becomes visible and takes the shownView role, animating in while the
   * old one animates out. animIn's end listener then hides the outgoing view. Both animations must
   * be set before a swap can happen.
   */
  private void swapViews() {
    spareView.setVisibility(VISIBLE);
    View temp = shownView;
    shownView = spareView;
    spareView = temp;
    shownView.startAnimation(animIn);
    spareView.startAnimation(animOut);
  }

  private void stopChartOf(View v) {
    // Returns quietly for a null view or one that has no holder.
    if (v == null || v.getTag() == null) {
      return;
    }
    ItemViewHolder holder = (ItemViewHolder) v.getTag();
    if (holder.minuteChart != null) {
      holder.minuteChart.stopPulse();
    }
  }

  public void stopAllCharts() {
    stopChartOf(shownView);
    stopChartOf(spareView);
  }

  /**
   * A null item is ignored and lastItem is kept. For a non-null item, the first call binds the
   * visible copy. At the same position, a changed or null previous key, inflow or buy price sends
   * the item to the spare copy and swaps. Anything else, including a different position, rebinds
   * the visible copy in place.
   */
  public void setData(UserStockListResponse.UserStockItem item, StockQuote quote) {
    if (item != null) {
      if (lastItem == null) {
        Logger.debug("UserStockRefreshView", "firstSet");
        bindItem(item, quote, shownView);
        shownView.setVisibility(VISIBLE);
      } else if (lastItem.position == item.position && (lastItem.getKey() == null || !lastItem.getKey()
          .equals(item.getKey()) || lastItem.in_flow != item.in_flow || lastItem.buy_price
          != item.buy_price)) {
        // 同一位置的数据有变化：绑定到另一视图并播放切换动画
        Logger.debug("UserStockRefreshView", "set new value");
        bindItem(item, quote, spareView);
        // The outgoing copy's pulse is stopped before it animates out, so only the incoming copy
        // keeps pulsing.
        stopChartOf(shownView);
        swapViews();
      } else {
        Logger.debug("UserStockRefreshView", "refresh");
        bindItem(item, quote, shownView);
      }
      // Stored after binding so the next call is compared against this item.
      lastItem = item;
    }
  }

  public void setAnimIn(int resId) {
    animIn = AnimationUtils.loadAnimation(getContext(), resId);
    // The listener belongs to the newly loaded animation, so calling setAnimIn again replaces both
    // the animation and its listener.
    animIn.setAnimationListener(new Animation.AnimationListener() {

      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // At the end of the animation, shownView holds the new content and stays; spareView is the
        // old one and is hidden.
        shownView.setVisibility(VISIBLE);
        spareView.setVisibility(GONE);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });
  }

  public void setAnimOut(int resId) {
    // Plays on the outgoing copy; it needs no listener because animIn's end already hides that
    // copy.
    animOut = AnimationUtils.loadAnimation(getContext(), resId);
  }

  public void setType(int type) {
    // Read only at bind time; copies that are already bound keep their sections until they are
    // bound again.
    viewType = type;
  }


}
