/*
 * Volume bars for the scrolling K-line charts. Each KlineBar becomes a SimpleItem holding its
 * volume divided by 100 and an up flag. drawItem fills a bar from the mapped volume down to the
 * bottom of the view in the up or down colour, and drawAxisLabels prints the range maximum in the
 * top padding. No grid is drawn, and setDayKLine chooses which formatter prints the maximum.
 */
package com.renvevan.tpm.ui.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.renvevan.tpm.R;

import unnamed.Item;
import unnamed.KlineInfo;
import unnamed.SimpleItem;

public class KLineVolumeChart extends ScrollKLineChart 
{
	private boolean dayKLine = true; 

	public KLineVolumeChart(Context context) {
		this(context, null);
	}

	public KLineVolumeChart(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.kLineVolumeChartStyle);
	}

	public KLineVolumeChart(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	protected SimpleItem createVolumeItem(KlineInfo.KlineBar klineBar)
	{
		// The bar counts as up when New, which the candle chart treats as the close, is at least
		// Open; this matches the candle colouring.
		return new SimpleItem(klineBar.Volume / 100L, klineBar.time, klineBar.New >= klineBar.Open);
	}

	@Override
	protected void drawItem(Canvas canvas, int position, float startXPosition, float endXPosition)
	{
		float startYPosition = getChartStartY();
		float endYPosition = getChartEndY();

		SimpleItem volumeBar = (SimpleItem) data.getItem(position); 

		float yPosition = mapValue(startYPosition, endYPosition, volumeBar.getSize());
		float startPosition = yPosition;
		// Bars reach the full view height, extending through the bottom padding.
		float endPosition = getHeight();

		markerRectPaint.setColor(volumeBar.isUp() ? upColor : downColor);
		canvas.drawRect(startXPosition, startPosition, endXPosition, endPosition, markerRectPaint);
	}

	@Override
	protected Item createItem(KlineInfo.KlineBar klineBar) {
		return createVolumeItem(klineBar);
	}

	@Override
	protected void drawGrid(Canvas canvas) {
		//不画网格
	}

	@Override
	protected void drawAxisLabels(Canvas canvas){
		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		textPaint.setColor(textColor);
		// Nothing is printed when maxValue is 0 or less. The else belongs to the inner if, so
		// non-day charts use formatVolume.
		if(maxValue > 0)
			if(dayKLine)
				canvas.drawText(formatAmount((int)maxValue), labelPadding, textBaseline(metrics, topPadding / 2), textPaint);
			else
				canvas.drawText(formatVolume((int)maxValue), labelPadding, textBaseline(metrics, topPadding / 2), textPaint);
	}

	public void setDayKLine(boolean isDayKline){
		this.dayKLine = isDayKline;
	}
}
