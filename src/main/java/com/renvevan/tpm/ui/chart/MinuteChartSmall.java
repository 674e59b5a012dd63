/*
 * Compact intraday price chart with no grid and no labels. It reuses MinuteChart's point layout
 * and, after each update, recolours the price line by comparing the last price with the previous
 * close through ColorUtils.
 */
package com.renvevan.tpm.ui.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.renvevan.tpm.R;

import unnamed.ColorUtils;
import unnamed.StockQuote;

public class MinuteChartSmall extends MinuteChart 
{
	public MinuteChartSmall(Context context) {
		this(context, null);
	}

	public MinuteChartSmall(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.minuteChartSmallStyle);
	}

	public MinuteChartSmall(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void drawBackground(Canvas canvas){
		//不画背景
	}

	@Override
	protected void drawLabels(Canvas canvas){
		//不画文字
	}

	@Override
	public void setMinuteInfo(StockQuote minuteInfo){
		super.setMinuteInfo(minuteInfo);
		if(!isDataEmpty())
			priceColor = ColorUtils.colorForCompare(data.getLastPrice(), data.getBaseValue());
		postInvalidate();
	}
}
