/*
 * Wraps a price minute chart and a volume minute chart inflated from one layout and forwards calls
 * to them. setMinuteInfo feeds the same quote to both charts. The pulse start and stop calls reach
 * only the price chart.
 */
package com.renvevan.tpm.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.renvevan.tpm.R;
import com.renvevan.tpm.ui.chart.MinuteChart;
import com.renvevan.tpm.ui.chart.MinuteVolumeChart;

import unnamed.StockQuote;

/**
 * 分时图
 */
public class CProductMinuteChart extends LinearLayout {

  private MinuteChart minuteChart;
  private MinuteVolumeChart minuteVolumeChart;

  public CProductMinuteChart(Context context) {
    this(context, null);
  }

  public CProductMinuteChart(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CProductMinuteChart(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // The layout must be inflated before the two lookups below, since both charts are children of
    // it.
    inflate(context, R.layout.view_product_minute_chart, this);
    minuteChart = (MinuteChart) findViewById(R.id.minute_chart);
    minuteVolumeChart = (MinuteVolumeChart) findViewById(R.id.minute_volume_chart);
  }

  public void startPulse() {
    minuteChart.startPulse();
  }

  public void stopPulse() {
    minuteChart.stopPulse();
  }

  public void setMinuteInfo(StockQuote quote) {
    minuteChart.setMinuteInfo(quote);
    minuteVolumeChart.setMinuteInfo(quote);
  }
}
