/*
 * Base view for the stock charts. Its three-argument constructor reads the shared Chart style
 * attributes (paddings, colours, text size and line width), then passes the same TypedArray to
 * applyAttributes so subclasses can read their own attributes before it is recycled. onDraw always
 * calls drawBackground, and calls drawContent only when the data list is not empty. Subclasses
 * fill data and set minValue and maxValue, then convert values to screen y with mapValue between
 * getChartStartY and getChartEndY. The paint factories and amount formatters keep strokes and
 * labels consistent across charts.
 */
package com.renvevan.tpm.ui.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.renvevan.tpm.R;

import unnamed.MoneyFormatter;
import unnamed.ItemList;
import unnamed.Sized;

/**
 * 股票图表基类
 */
public abstract class AbstractBaseChart<T extends Sized> extends View
{
	/**
	 * 网格虚线效果
	 */
	public static final PathEffect dashEffect = new DashPathEffect(new float[] {4,4}, 1);
	/**
	 * 图表外框和网格线的宽度
	 */
	protected int strokeWidth = 0;
	/**
	 * 图表中间横网格虚线颜色
	 */
	protected int gridColor;
	/**
	 * 图表中间横轴基准线颜色
	 */
	protected int midLineColor;
	/**
	 * 图表内容距离上边界距离
	 */
	protected int topPadding;
	/**
	 * 图表内容距离下边界距离
	 */
	protected int bottomPadding;
	/**
	 * 图表内容距离左边界距离
	 */
	protected int leftPadding;
	/**
	 * 图表内容距离右边界距离
	 */
	protected int rightPadding;
	/**
	 * 标签距离
	 */
	protected int labelPadding;
	/**
	 * 上涨的颜色
	 */
	protected int upColor;
	/**
	 * 下跌的颜色
	 */
	protected int downColor;
	/**
	 * 图表统一text size
	 */
	protected int textSize;
	/**
	 * 图表金额text color
	 */
	protected int textColor;
	/**
	 * 图表显示的数据源
	 */
	protected ItemList<T> data = new ItemList<T>();
	/**
	 * These are the bounds of the value range that mapValue spreads over the chart height, with
	 * maxValue mapped to the top. Subclasses must set both before drawing.
	 */
	protected float minValue;
	protected float maxValue;

	public AbstractBaseChart(Context context){
		this(context, null);
	}

	public AbstractBaseChart(Context context, AttributeSet attrs){
		this(context, attrs, R.attr.chartStyle);
	}

	public AbstractBaseChart(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		// chartBackgroundColor is not read here; subclasses read the attributes they need in
		// applyAttributes.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Chart, defStyle, 0);
		// Each attribute falls back to 0 (no size, fully transparent colour) when neither the
		// layout nor the defStyle theme attribute supplies it.
		strokeWidth = a.getDimensionPixelSize(R.styleable.Chart_chartLineWidth, 0);
		gridColor = a.getColor(R.styleable.Chart_chartLongitudeLatitudeColor, 0);
		midLineColor = a.getColor(R.styleable.Chart_chartYCloseLatitudeColor, 0);
		topPadding = a.getDimensionPixelSize(R.styleable.Chart_chartTopPadding, 0);
		bottomPadding = a.getDimensionPixelSize(R.styleable.Chart_chartBottomPadding, 0);
		leftPadding = a.getDimensionPixelSize(R.styleable.Chart_chartLeftPadding, 0);
		rightPadding = a.getDimensionPixelSize(R.styleable.Chart_chartRightPadding, 0);
		labelPadding = a.getDimensionPixelSize(R.styleable.Chart_chartTitlePadding, 0);
		upColor = a.getColor(R.styleable.Chart_chartGainColor, 0);
		downColor = a.getColor(R.styleable.Chart_chartLossColor, 0);
		textSize = a.getDimensionPixelSize(R.styleable.Chart_chartLatitudeTextSize, 0);
		textColor = a.getColor(R.styleable.Chart_chartLatitudeTextColor, 0);
		// This call happens inside the base constructor, before subclass field initializers run. A
		// subclass field assigned in applyAttributes must not also have an initializer, or the
		// initializer would overwrite it afterwards.
		applyAttributes(a);
		// The array can't be used after recycle, so subclasses must not keep it beyond
		// applyAttributes.
		a.recycle();
	}

	/**
	 * 画面初始化时被调用，xml的属性可以由子类去解析
	 * @param a
	 */
	protected void applyAttributes(TypedArray a){
	}

	/**
	 * 画图表的背景（网格线）
	 */
	protected void drawBackground(Canvas canvas){

	}

	/**
	 * 画图表的线或柱
	 */
	protected abstract void drawContent(Canvas canvas);

	/**
	 * Only an EXACTLY spec passes its size through. AT_MOST takes the minimum with defaultSize,
	 * and other modes return defaultSize unchanged; defaultSize starts at 0, so the layout must
	 * give exact dimensions for the chart to get a nonzero size.
	 */
	private int measureSize(int size){
		int mode = MeasureSpec.getMode(size);
		int defaultSize = 0;
		size = MeasureSpec.getSize(size);
		switch(mode) {
		case MeasureSpec.AT_MOST:
			defaultSize = Math.min(defaultSize, size);
			break;
		case MeasureSpec.EXACTLY:
			defaultSize = size;
			break;
		}
		return defaultSize;
	}

	protected float max(float f1, float f2){
		return f1 > f2 ? f1 : f2;
	}

	/**
	 * Returns the smaller value, but skips f1 when it isn't positive: (10, 12.5) gives 10, (0,
	 * 12.5) gives 12.5 and (15, 12.5) gives 12.5. f2 itself is returned unchecked.
	 */
	protected float minPositive(float f1, float f2){
		return f1 < f2 ? (f1 > 0 ? f1 : f2) : f2;
	}

	/**
	 * 将对立的金额或指标映射到坐标轴上的y点上
	 * @param startPosition
	 * @param endPosition
	 * @param value
	 * @return
	 */
	protected float mapValue(float startPosition, float endPosition, float value){
		// Maps linearly so that maxValue lands on startPosition and minValue on endPosition, which
		// puts larger values higher on screen. For example, min 90, max 110, start 10, end 210 and
		// value 100 give (10/20)*200+10 = 110. When min equals max this divides by zero, which the
		// minute charts guard against.
		return ((maxValue - value) / (maxValue - minValue)) * (endPosition - startPosition) + startPosition;
	}

	/**
	 * 将文字按照画笔的尺寸居中，当在画布上方法x轴位置和基准点位置时，文字将会被居中放置
	 * @param metrics
	 * @param position
	 * @return
	 */
	protected float textBaseline(Paint.FontMetrics metrics, float position){
		// Returns the baseline that centres the font's top-to-bottom box on position. With top -30
		// and bottom 8 the result is position + 19 - 8 = position + 11, so the glyph box spans
		// position-19 to position+19.
		return (metrics.bottom - metrics.top) / 2 + position - metrics.bottom;
	}

	protected Paint newFillPaint(){
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		return paint;
	}

	protected Paint newTextPaint(int textSize){
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(textSize);
		return paint;
	}

	protected Paint newLinePaint(boolean dashEnabled){
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// Lines use the stroke width from the style; dashed lines share the static 4-on, 4-off
		// dashEffect.
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		if(dashEnabled)
		{
			paint.setPathEffect(dashEffect);
		}
		return paint;
	}

	protected String formatAmount(int amount) {
		// Values below 100000 print as plain integers. Larger values are divided by 10000 and get
		// the stock_ten_thousand string appended, so 250000 becomes formatMoney(25.0) plus that
		// string; formatVolume below works the same way but uses formatOneDecimal.
		return amount < 100000 ? Integer.toString(amount) : MoneyFormatter.formatMoney(amount / 10000.0) + getContext().getString(R.string.stock_ten_thousand);
	}

	protected String formatVolume(int amount) {
		return amount < 100000 ? Integer.toString(amount) : MoneyFormatter.formatOneDecimal(amount / 10000.0) + getContext().getString(R.string.stock_ten_thousand);
	}

	protected boolean isDataEmpty() 
	{
		return data.isEmpty();
	}

	public void clearData()
	{
		data.clear();
	}

	protected float getChartEndX()
	{
		// The chart edges come from the view size minus the paddings, so they hold only padding
		// values until layout has given the view a size.
		return getWidth() - rightPadding;
	}

	protected float getChartEndY()
	{
		return getHeight() - bottomPadding;
	}

	protected float getChartStartX()
	{
		return leftPadding;
	}

	protected float getChartStartY()
	{
		return topPadding;
	}

	protected float getChartWidth()
	{
		return getChartEndX() - getChartStartX();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The background is drawn before the content so lines and bars sit on top of it; with
		// empty data only the background shows.
		drawBackground(canvas);
		if(!isDataEmpty())
			drawContent(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = measureSize(widthMeasureSpec);
		int height = measureSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}
}
