/*
 * Time-axis strip for the scrolling K-line charts. It builds the same StockItem data but draws no
 * candles and no grid. It only prints the label of each selected item, centred on its slot and
 * vertically centred in the view. It also swallows all touch input.
 */
package com.renvevan.tpm.ui.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import unnamed.Item;
import unnamed.KlineInfo;
import unnamed.Logger;
import unnamed.StockItem;
import unnamed.StringUtils;

/**
 * K线分时
 */
public class KLineMinuteTimeChart extends ScrollKLineChart
{
	private Paint timePaint;

	public KLineMinuteTimeChart(Context context) {
		super(context);
	}

	public KLineMinuteTimeChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KLineMinuteTimeChart(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	protected StockItem createCandle(KlineInfo.KlineBar klineBar) {
		String time = klineBar.time;
		if(!StringUtils.isBlank(time) && time.length() >= 10)
			time = time.substring(0, 10).replace('-', '/');
		Logger.i("KLineMinuteTimeChart", "time = " + time);
		return new StockItem(klineBar.New, klineBar.Open, klineBar.High, klineBar.Low, time);
	}

	@Override
	protected void applyAttributes(TypedArray a){
		super.applyAttributes(a);
		// This runs from the base constructor after textSize and textColor have been read, so the
		// paint picks up the styled values.
		timePaint = newTextPaint(textSize);
		timePaint.setColor(textColor);
	}

	@Override
	protected void drawItem(Canvas canvas, int position, float startXPosition, float endXPosition){

	}

	@Override
	protected Item createItem(KlineInfo.KlineBar klineBar) {
		return createCandle(klineBar);
	}

	@Override
	protected void drawContent(Canvas canvas){
		Paint.FontMetrics timePaintMetrics = timePaint.getFontMetrics();
		for(int position = 0; position < data.size(); position++){
			StockItem item = (StockItem) data.getItem(position); 
			if(item.isSelected()) {
				// The label's centre x is the item's getIndex value plus half of itemWidth, minus
				// startX; the label is then shifted left by half its measured width to centre it.
				float xPosition = item.getIndex() + itemWidth / 2 - startX;
				float textWidth = timePaint.measureText(item.getLabel());
				//标签左右若有超出，则暂时不绘制。
				if(xPosition - textWidth / 2 > labelPadding && xPosition + textWidth / 2 < getChartWidth() - labelPadding)
					canvas.drawText(item.getLabel(), xPosition - textWidth / 2, textBaseline(timePaintMetrics, getHeight() / 2), timePaint);
			}
		}
	}

	@Override
	protected void drawGrid(Canvas canvas) {
		//不画网格
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Returning true without calling super claims every touch event. The events never reach
		// onTouchEvent or touch listeners, so this view reacts to no gestures.
		return true;
	}
	
}
