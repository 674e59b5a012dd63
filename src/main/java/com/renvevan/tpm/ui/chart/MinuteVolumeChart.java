/*
 * Intraday volume bars. setMinuteInfo converts each record into a VolumeBar, takes the largest
 * volume as maxValue with minValue fixed at 0, and stores each bar's screen bounds. drawContent
 * only fills those stored rectangles and prints the maximum at the top left. The bar width comes
 * from the style in applyAttributes.
 */
package com.renvevan.tpm.ui.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.renvevan.tpm.R;

import unnamed.AppUtil;
import unnamed.Logger;
import unnamed.StockQuote;
import unnamed.VolumeBar;

/**
 * 分时 分量图
 */
public class MinuteVolumeChart extends AbstractBaseChart<VolumeBar>
{
	/**
	 * 柱的宽度
	 */
	private int barWidth;
	private Paint barPaint;
	private Paint textPaint;

	public MinuteVolumeChart(Context context) {
		this(context, null);
	}

	public MinuteVolumeChart(Context context, AttributeSet attrs){
		this(context, attrs, R.attr.minuteVolumeChartStyle);
	}

	public MinuteVolumeChart(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	@Override
	protected float mapValue(float startPosition, float endPosition, float amount)
	{
		// A flat range, such as no data or every volume being 0, puts each bar's top on the chart
		// bottom, giving zero-height bars.
		return maxValue == minValue ? getChartEndY() : super.mapValue(startPosition, endPosition, amount);
	}

	@Override
	protected void applyAttributes(TypedArray a){
		super.applyAttributes(a);
		barWidth = a.getDimensionPixelSize(R.styleable.Chart_chartVolumeSegment, 0);
		// If 243 bars and 242 one-pixel gaps don't fit the chart width, the bar width drops to 2,
		// or to 1 when the chart width is 484 or less.
		if(getChartWidth() < barWidth * 243 + 242)
			barWidth = getChartWidth() > 484 ? 2 : 1;
		barPaint = newFillPaint();
		textPaint = newTextPaint(textSize);
		textPaint.setColor(textColor);
	}

	/**
	 * 画图表的线或柱
	 */
	@Override
	protected void drawContent(Canvas canvas){
		//画柱
		for(int index = 0; index < data.size(); index++){
			VolumeBar volumeBar = data.getItem(index);
			barPaint.setColor(volumeBar.isUp()? upColor: downColor);
			canvas.drawRect(volumeBar.getLeft(), volumeBar.getTop(), volumeBar.getRight(), volumeBar.getBottom(), barPaint);
		}
		if(maxValue > 0)
		{
			Paint.FontMetrics textPaintMetric = textPaint.getFontMetrics();
			canvas.drawText(formatAmount((int)maxValue), labelPadding, textBaseline(textPaintMetric, topPadding / 2), textPaint);
		}
	}

	public void setMinuteInfo(StockQuote info)
	{
		minValue = 0;
		maxValue = 0;
		data.clear();
		if(info != null && info.Yclose > 0 && !AppUtil.isEmpty(info.records))
		{
			//获得最大值
			float lastPrice = info.Yclose;
			for(int index = 0; index < info.records.size(); index++){
				// Element 0 of a record is the price and element 1 the volume, divided by 100 as
				// the K-line volumes are.
				float volume = info.records.get(index)[1] / 100;
				if(volume > maxValue)
					maxValue = volume;
				float currentPrice = info.records.get(index)[0];
				// A bar is up when its price is at least the previous record's price; the first
				// record is compared with Yclose.
				VolumeBar volumeBar = new VolumeBar(volume, lastPrice <= currentPrice);
				data.add(volumeBar);
				lastPrice = currentPrice;
			}
		}
		float startYPosition = getChartStartY();
		float startXPosition = getChartStartX();
		float endYPosition = getChartEndY();
		// The width is shared by 243 bar slots and 242 gaps. A width of 970 with barWidth 2 gives
		// (970 - 486) / 242 = 2, so bar 0 starts at startX + 2 and bar 1 at startX + 6.
		float spaceWidth = (getChartWidth() - barWidth * 243) / 242f;
		for(int index = 0; index < data.size(); index++){
			VolumeBar volumeBar = data.getItem(index);
			float position = barWidth + startXPosition + (barWidth + spaceWidth) * index;
			// Bounds come from the view size at the moment of this call, so this must run after
			// layout for the bars to land inside the chart.
			volumeBar.setBounds(position, mapValue(startYPosition, endYPosition, volumeBar.getSize()), position + spaceWidth, endYPosition);
		}
		Logger.i("MinuteVolumeChart", "isEmpty = " + isDataEmpty());
		postInvalidate();
	}


}
