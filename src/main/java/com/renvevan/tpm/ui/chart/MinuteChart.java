/*
 * Intraday price chart. setMinuteInfo turns a StockQuote into MinutePoints with precomputed screen
 * positions, inside a value range centred on the previous close. onDraw then draws the dashed
 * grid, the labels, the price polyline and a pulsing dot at the last point. startPulse and
 * stopPulse manage one repeating ValueAnimator whose updates change pulseScale and repaint. All
 * paints are created in applyAttributes, which the base constructor calls, so they exist before
 * any draw.
 */
package com.renvevan.tpm.ui.chart;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.renvevan.tpm.R;

import unnamed.AppUtil;
import unnamed.MoneyFormatter;
import unnamed.Logger;
import unnamed.MinutePoint;
import unnamed.StockQuote;

/**
 * 分时，实时图表
 */
public class MinuteChart extends AbstractBaseChart<MinutePoint>
{
	/**
	 * 图表实时脉冲动画
	 */
	private ValueAnimator animator;
	/**
	 * Multiplier for the dot radius, animated between 1 and 0.5; pulseAlpha, read from the style,
	 * is the fixed ring opacity from 0 to 1.
	 */
	protected float pulseScale = 1f;
	protected float pulseAlpha;
	/**
	 * 价格线颜色
	 */
	protected int priceColor;
	/**
	 * 实时点半径
	 */
	protected int dotRadius;
	/**
	 * Number of points from the last setMinuteInfo; the pulse listener reads it to decide whether
	 * to animate.
	 */
	protected int pointCount = 0;
	/**
	 * 图表折线
	 */
	private Paint linePaint;
	/**
	 * 图表网格线
	 */
	private Paint gridPaint;
	/**
	 * 图表坐标文字
	 */
	private Paint textPaint;
	/**
	 * 实时点
	 */
	private Paint dotPaint;
	/**
	 * 最后一个价格的点，可能为空
	 */
	private PointF lastPoint;

	public MinuteChart(Context context) {
		this(context, null);
	}

	public MinuteChart(Context context, AttributeSet attrs){
		this(context, attrs, R.attr.minuteChartStyle);
	}

	public MinuteChart(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	private void drawVerticalGrid(Canvas canvas){
		//画竖向网格线
		Path linePath = new Path();
		//从1/4,1/2,3/4处画竖线
		float x = getWidth() / 4f;
		linePath.moveTo(x, 0);
		linePath.lineTo(x, getHeight());
		x = getWidth() / 2f;
		linePath.moveTo(x, 0);
		linePath.lineTo(x, getHeight());
		x = getWidth() / 4f * 3;
		linePath.moveTo(x, 0);
		linePath.lineTo(x, getHeight());

		canvas.drawPath(linePath, gridPaint);
	}

	private void drawHorizontalGrid(Canvas canvas){
		linePaint.setColor(gridColor);
		//画横向网格线
		Path linePath = new Path();
		//从1/4,3/4处画横线
		float y = getHeight() / 4f;
		linePath.moveTo(0, y);
		linePath.lineTo(getWidth(), y);
		y = getHeight() / 4f * 3;
		linePath.moveTo(0, y);
		linePath.lineTo(getWidth(), y);

		canvas.drawPath(linePath, gridPaint);
		// linePaint is shared with the price line, so its colour is set here for the solid mid
		// line and set again in drawPriceLine.
		linePaint.setColor(midLineColor);
		//再从(0，1/2）到（最右，1/2）画颜色深一点的基准线
		y = getHeight() / 2f;
		canvas.drawLine(0, y, getWidth(), y, linePaint);
	}

	private void drawPriceLine(Canvas canvas){
		if(data.size() > 0)
		{
			Path linePath = new Path();
			linePath.moveTo(data.getItem(0).getX(), data.getItem(0).getY());
			for(int index = 1; index < data.size(); index++)
				linePath.lineTo(data.getItem(index).getX(), data.getItem(index).getY());
			// The colour is reapplied on every draw because drawHorizontalGrid leaves linePaint in
			// midLineColor.
			linePaint.setColor(priceColor);
			canvas.drawPath(linePath, linePaint);
		}
	}

	private void drawDot(Canvas canvas){
		//实时点
		if(data.size() > 0 && lastPoint != null)
		{
			dotPaint.setColor(priceColor);
			// The ring's opacity is pulseAlpha scaled to 0 to 255, so the default of 1 gives an
			// opaque ring; its radius is twice the dot's.
			dotPaint.setAlpha((int)(pulseAlpha * 255));
			//扩散圆环
			canvas.drawCircle(lastPoint.x, lastPoint.y, dotRadius * pulseScale * 2, dotPaint);
			// Alpha is restored so the inner dot is drawn opaque.
			dotPaint.setAlpha(255);
			//实时点
			canvas.drawCircle(lastPoint.x, lastPoint.y, dotRadius * pulseScale, dotPaint);
		}
	}

	@Override
	protected float mapValue(float startPosition, float endPosition, float value){
		// With a flat range the base formula would divide zero by zero, so every value is placed
		// on the horizontal middle line instead.
		return maxValue == minValue ? getHeight() / 2f : super.mapValue(startPosition, endPosition, value);
	}

	@Override
	protected void applyAttributes(TypedArray a){
		priceColor = a.getColor(R.styleable.Chart_chartMinuteColor, 0);
		dotRadius = a.getDimensionPixelSize(R.styleable.Chart_chartPointSize, 0);
		pulseAlpha = a.getFloat(R.styleable.Chart_chartAlphaPointColor, 1f);
		//初始化画笔
		linePaint = newLinePaint(false);
		gridPaint = newLinePaint(true);	
		gridPaint.setColor(gridColor);
		textPaint = newTextPaint(textSize);
		dotPaint = newFillPaint();
	}

	/**
	 * 画图表的背景（网格线），图表背景通常是网格线，我们画四个等分的横线和竖线
	 */
	@Override
	protected void drawBackground(Canvas canvas){
		drawVerticalGrid(canvas);
		drawHorizontalGrid(canvas);
		drawLabels(canvas);
	}

	@Override
	protected void drawContent(Canvas canvas){
		drawPriceLine(canvas); 
		drawDot(canvas);
	}

	protected void drawLabels(Canvas canvas){
		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		float value = data.getBaseValue();
		//画昨收价
		if(value > 0){
			textPaint.setColor(textColor);
			// The previous close sits just above the middle line, because its baseline is raised
			// by the font's bottom extent.
			canvas.drawText(MoneyFormatter.formatMoney(value), labelPadding, getHeight() / 2f - metrics.bottom, textPaint);
		}
		if(maxValue > 0 && minValue > 0 && maxValue > value){
			// setMinuteInfo makes the range symmetric around the base, so one percentage serves
			// both ends. Base 10 and max 10.5 give (10.5-10)/10 = 0.05, printed with a plus sign
			// at the top and a minus sign at the bottom, both right-aligned inside labelPadding.
			String text = MoneyFormatter.formatPercent((maxValue - value) / value);
			float width = textPaint.measureText('+' + text);
			textPaint.setColor(upColor);
			canvas.drawText('+' + text, getWidth() - labelPadding - width, textBaseline(metrics, topPadding / 2), textPaint);
			width = textPaint.measureText('-' + text);
			textPaint.setColor(downColor);
			canvas.drawText('-' + text, getWidth() - labelPadding - width, textBaseline(metrics, getHeight() - bottomPadding / 2), textPaint);
		}
	}

	/**
	 * 开始脉冲动画
	 */
	public void startPulse(){
		if(animator == null)
		{
			// The scale goes 1, 0.5, 1 over 2000 ms and repeats until stopPulse; calling
			// startPulse again while the animator exists does nothing.
			animator = ValueAnimator.ofFloat(1f, 0.5f, 1f);
			animator.setDuration(2000);
			animator.setRepeatCount(ValueAnimator.INFINITE);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// 无数据或整段数据已完整时不跳动
                    if(pointCount != 0 && pointCount != 242 && pointCount != 241 && pointCount != 121 && pointCount != 120){
						pulseScale = (Float) animation.getAnimatedValue();
						postInvalidate();
					}else{
						// When pointCount is 0, 120, 121, 241 or 242, the scale is reset to 1
						// once, and no further repaints are posted until pointCount changes.
						if(pulseScale != 1f){
							pulseScale = 1f;
							postInvalidate();
						}

					}

				}
			});
			animator.start();
			Logger.i("MinuteChart", "startScale");

		}
	}

	/**
	 * 停止脉冲动画
	 */
	public void stopPulse() {
		if(animator != null)
		{
			// Resetting the scale lets the next draw show the dot at rest size; nulling the
			// animator lets startPulse build a new one.
			pulseScale = 1f;
			animator.cancel();
			animator = null;
			Logger.i("MinuteChart", "stopScale");
		}
	}

	/**
	 * 价格图设置分时基本信息
	 */
	public void setMinuteInfo(StockQuote minuteInfo){
		if(minuteInfo != null && minuteInfo.Yclose > 0)
		{
			data.clear();
			float baseValue = minuteInfo.Yclose;
			// For example, base 10, High 10.5 and Low 9.8 give max 10.5 and min 9.8. The upside of
			// 0.5 exceeds the downside of 0.2, so min becomes 9.5 and the base sits exactly in the
			// middle. A Low of 0 is skipped by minPositive, which leaves min at the base.
			maxValue = max(minuteInfo.High, baseValue);
			minValue = minPositive(minuteInfo.Low, baseValue);
			if(Math.abs(maxValue - baseValue) > Math.abs(minValue - baseValue))
				minValue = baseValue - Math.abs(maxValue - baseValue);
			else
					maxValue = baseValue + Math.abs(minValue - baseValue);
			data.setLastPrice(minuteInfo.New > 0 ? minuteInfo.New : baseValue);
			data.setBaseValue(baseValue);

			if(!AppUtil.isEmpty(minuteInfo.records))
			{
				float startXPosition = getChartStartX();
				float startYPosition = getChartStartY();
				float endYPosition = getChartEndY();
				// The 241 steps put index 0 on the left edge and index 241, the last one the loop
				// accepts, on the right edge; records beyond 242 are dropped.
				float eachWidth = getChartWidth() / 241f;
				for(int index = 0; index < minuteInfo.records.size() && index < 242; index++){
					float price = minuteInfo.records.get(index)[0];
					MinutePoint point = new MinutePoint(price);
					data.add(point);
					// Positions use the view size at the moment of this call, so it must run after
					// layout; they are not recomputed on resize.
					point.setPosition(startXPosition + index * eachWidth, mapValue(startYPosition, endYPosition, data.getItem(index).getSize()));
				}
				// lastPoint is updated only when records exist. With no records data is empty, so
				// drawDot ignores the old point.
				MinutePoint point = data.getItem(data.size() - 1);
				lastPoint = new PointF(point.getX(), point.getY());
				Logger.i("MinuteChart", "xPosition = " + lastPoint.x + ", yPosition = " + lastPoint.y);
			}
			pointCount = data.size();
		}
		// A repaint is posted even when the quote is rejected, in which case the previous data
		// stays.
		postInvalidate();
		Logger.i("MinuteChart", "isEmpty = " + isDataEmpty());
	}

}
