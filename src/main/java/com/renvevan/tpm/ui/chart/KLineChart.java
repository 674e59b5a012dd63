/*
 * Candlestick chart built on ScrollKLineChart. createCandle turns each KlineBar into a StockItem,
 * and drawItem draws that item's body and wick inside the x-range it is given. beforeDrawItems
 * widens the value range left by the superclass by ten percent, so candles stay clear of the top
 * and bottom edges. A single vertical grid line is drawn at mid-width.
 */
package com.renvevan.tpm.ui.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.renvevan.tpm.R;

import unnamed.Item;
import unnamed.KlineInfo;
import unnamed.Logger;
import unnamed.StockItem;
import unnamed.StringUtils;

public class KLineChart extends ScrollKLineChart {

    public KLineChart(Context context) {
        this(context, null);
    }

    public KLineChart(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.kLineChartStyle);
    }

    public KLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected StockItem  createCandle(KlineInfo.KlineBar klineBar)
    {
        // An eight-character date is split into groups of 4, 2 and 2 characters joined by '/';
        // blank values and other lengths are kept as they are.
        String time = klineBar.date;
        if(!StringUtils.isBlank(time) && time.length() == 8)
            time = time.substring(0, 4) + '/' + time.substring(4, 6) + '/' + time.substring(6);
        // The arguments are New, Open, High and Low in that order; getSize() returns the first,
        // which drawItem treats as the close.
        return new StockItem(klineBar.New, klineBar.Open, klineBar.High, klineBar.Low, time);
    }
    @Override
    protected void drawItem(Canvas canvas, int position, float startXPosition, float endXPosition){
        float startYPosition = getChartStartY();
        float endYPosition = getChartEndY();

        Logger.d("KLineChart", "position = " + position);
        Logger.d("KLineChart", "startXPosition = " + startXPosition);
        Logger.d("KLineChart", "endXPosition = " + endXPosition);
        // The cast relies on createItem filling data with StockItems for this class.
        StockItem kLine = (StockItem) data.getItem(position);
        float close = mapValue(startYPosition, endYPosition, kLine.getSize());
        float open = mapValue(startYPosition, endYPosition, kLine.getOpen());
        float high = mapValue(startYPosition, endYPosition, kLine.getHigh());
        float low = mapValue(startYPosition, endYPosition, kLine.getLow());
        // Larger values map to smaller y, so in this branch close <= open and the rect edges are
        // already in order; the else branch swaps them. Equal values give a zero-height body that
        // the horizontal line still shows.
        if (kLine.getSize() >= kLine.getOpen()) {
            markerRectPaint.setColor(upColor);
            markerLinePaint.setColor(upColor);
            canvas.drawRect(startXPosition, close, endXPosition, open, markerRectPaint);
            canvas.drawLine(startXPosition, close, endXPosition, close, markerLinePaint);
        } else if (kLine.getSize() < kLine.getOpen()) {
            markerRectPaint.setColor(downColor);
            markerLinePaint.setColor(downColor);
            canvas.drawRect(startXPosition, open, endXPosition, close, markerRectPaint);
            canvas.drawLine(startXPosition, open, endXPosition, open, markerLinePaint);
        }
        // The wick runs from high to low through the centre of the slot, using markerLinePaint
        // with the colour just set for this candle.
        float x = (startXPosition + endXPosition) / 2;
        canvas.drawLine(x, high, x, low, markerLinePaint);

    }

    @Override
    protected Item createItem(KlineInfo.KlineBar klineBar) {
        return createCandle(klineBar);
    }

    @Override
    protected void drawMiddleGridLine(Canvas canvas){
        //在水平中间画一条竖直网格线
        float x = getWidth() / 2f;
        // The line spans the full view height and ignores the top and bottom padding.
        Path linePath = new Path();
        linePath.moveTo(x, 0);
        linePath.lineTo(x, getHeight());

        canvas.drawPath(linePath, gridPaint);
    }

    @Override
    protected void beforeDrawItems()
    {
        super.beforeDrawItems();
        // Keeps the centre and stretches the half-range by 1.1: min 90 and max 110 give middle 100
        // and half-range 11, so the range becomes 89 to 111. If min equals max, both stay
        // unchanged.
        float middleValue = (maxValue + minValue) / 2f;
        float diff = (maxValue - minValue) / 2f * 1.1f;
        maxValue = middleValue + diff;
        minValue = middleValue - diff;
    }
}
