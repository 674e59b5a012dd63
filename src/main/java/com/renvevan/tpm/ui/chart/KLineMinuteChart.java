/*
 * Candlestick variant that takes its labels from a bar's time field. Instead of the fixed middle
 * grid line, it draws a full-height grid line behind each item flagged as selected. The candle
 * drawing itself is inherited.
 */
package com.renvevan.tpm.ui.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import unnamed.Item;
import unnamed.KlineInfo;
import unnamed.Logger;
import unnamed.StockItem;
import unnamed.StringUtils;

/**
 * K线分时
 */
public class KLineMinuteChart extends KLineChart 
{
	public KLineMinuteChart(Context context) {
		super(context);
	}

	public KLineMinuteChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KLineMinuteChart(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected StockItem createCandle(KlineInfo.KlineBar klineBar) {
		String time = klineBar.time;
		// Keeps the first ten characters and turns each '-' into '/'; shorter or blank times pass
		// through unchanged.
		if(!StringUtils.isBlank(time) && time.length() >= 10)
			time = time.substring(0, 10).replace('-', '/');
		Logger.i("KLineMinuteChart", "time = " + time);
		return new StockItem(klineBar.New, klineBar.Open, klineBar.High, klineBar.Low, time);
	}
	
	@Override
	protected void drawMiddleGridLine(Canvas canvas){
		//不画中间的网格线
	}
	
	@Override
	protected void drawItem(Canvas canvas, int position, float startXPosition, float endXPosition){
		// The line is drawn before super.drawItem, so the candle paints over it.
		if(((StockItem) data.getItem(position)).isSelected()){
			Path linePath = new Path();
			float x = (startXPosition + endXPosition) / 2;
			linePath.moveTo(x, 0);
			linePath.lineTo(x, getHeight());
			canvas.drawPath(linePath, gridPaint);
		}
		super.drawItem(canvas, position, startXPosition, endXPosition);
	}

	@Override
	protected Item createItem(KlineInfo.KlineBar klineBar) {
		return createCandle(klineBar);
	}
	
}
