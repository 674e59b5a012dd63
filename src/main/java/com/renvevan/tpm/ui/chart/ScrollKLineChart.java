/*
 * Draws a horizontally scrollable chart of items placed in fixed pixel slots, with grid lines,
 * axis value labels and a touch crosshair; subclasses create and draw the items. setKLine turns
 * records into items through createItem, gives each one a left edge in pixels, and sets totalWidth
 * and the start offset startX. Drags move startX between zero and totalWidth minus the chart
 * width. Each draw scans for the items that overlap that window, derives maxValue and minValue
 * from them, and then draws the labels, the items and the crosshair. A listener is told about each
 * offset change and about the labels of the first and last items drawn.
 */
package com.renvevan.tpm.ui.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.renvevan.tpm.R;

import unnamed.AppUtil;
import unnamed.Item;
import unnamed.KlineInfo;
import unnamed.Logger;
import unnamed.MoneyFormatter;

public abstract class ScrollKLineChart<T extends Item> extends
		AbstractBaseChart<T> {

	/**
	 * Callbacks from the chart: onStartXChanged after each clamped drag step, and onRangeChanged
	 * on every drawContent with the labels of the first and last items drawn.
	 */
	public interface OnChartTransferListener {

		void onStartXChanged(float startX);

		void onRangeChanged(String startLabel, String endLabel);
	}

	/**
	 * Text colour, fill colour and pixel size of the value box and line drawn at the crosshair,
	 * all read from attributes in applyAttributes.
	 */
	private int markerTextColor;
	private int markerColor;
	private int markerWidth;
	private int markerHeight;

	/**
	 * Pixel width of one item and the gap before it; setKLine derives each item's left edge and
	 * totalWidth from these two values.
	 */
	protected int itemWidth;
	protected int itemSpacing;

	protected Paint textPaint;
	protected Paint gridPaint;
	protected Paint markerLinePaint;
	protected Paint markerRectPaint;

	/**
	 * 当前偏移量
	 */
	protected float startX;
	/**
	 * 滑动范围最大值
	 */
	protected float totalWidth;

	/**
	 * downPoint is where the current drag step is measured from and is non-null while a finger is
	 * down; movePoint is the latest move position. Clearing both on up or cancel hides the
	 * crosshair.
	 */
	private PointF downPoint;
	private PointF movePoint;

	private OnChartTransferListener transferListener;

	/**
	 * Stays false until the first setKLine call, so only that first load jumps to the newest items
	 * at the right end; an empty load also sets it.
	 */
	private boolean hasLoaded = false;// 控制滚动条位置

	public void setOnChartTransferListener(
			OnChartTransferListener transferListener) {
		this.transferListener = transferListener;
	}

	/**
	 * Sets the offset exactly as given, with no clamping and no listener call, and schedules a
	 * redraw.
	 */
	public void setStartX(float startX) {
		this.startX = startX;
		postInvalidate();
	}

	public ScrollKLineChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollKLineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollKLineChart(Context context) {
		super(context);
	}

	@Override
	protected void applyAttributes(TypedArray a) {
		super.applyAttributes(a);

		// With no data the scroll range equals the chart width, so updateScroll ignores drags
		// until setKLine widens the range.
		totalWidth = getChartWidth();
		startX = 0;

		// Item slot sizes, crosshair box size and colours; an attribute that is not set leaves its
		// value at zero.
		itemSpacing = a.getDimensionPixelOffset(R.styleable.Chart_chartVolumeSegment, 0);
		itemWidth = a.getDimensionPixelOffset(R.styleable.Chart_chartVolumeWidth, 0);

		markerWidth = a.getDimensionPixelSize(R.styleable.Chart_chartPriceWidth, 0);
		markerHeight = a.getDimensionPixelSize(R.styleable.Chart_chartPriceHeight, 0);

		markerTextColor = a.getColor(R.styleable.Chart_chartPriceColor, 0);
		markerColor = a.getColor(R.styleable.Chart_chartPriceLineColor, 0);

		gridPaint = newLinePaint(true);
		gridPaint.setColor(gridColor);

		markerLinePaint = newLinePaint(false);

		markerRectPaint = newFillPaint();

		textPaint = newTextPaint(textSize);
	}

	@Override
	protected void drawBackground(Canvas canvas) {
		drawMiddleGridLine(canvas);

		drawGrid(canvas);
	}

	protected void drawMiddleGridLine(Canvas canvas) {

	}

	/**
	 * The three lines sit at one quarter, one half and three quarters of the view height, span the
	 * full width, and are stroked as one path with gridPaint.
	 */
	protected void drawGrid(Canvas canvas) {
		Path path = new Path();

		/**
		 * 绘制三条线
		 */
		path.moveTo(0, getHeight() / 4.0f);
		path.lineTo(getWidth(), getHeight() / 4.0f);

		path.moveTo(0, getHeight() / 4.0f * 2);

		path.lineTo(getWidth(), getHeight() / 4.0f * 2);

		path.moveTo(0, getHeight() / 4.0f * 3);
		path.lineTo(getWidth(), getHeight() / 4.0f * 3);

		canvas.drawPath(path, gridPaint);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event is consumed and triggers a redraw. Down stops the parent from intercepting
		// so that drags scroll the chart, up or cancel gives interception back, and move scrolls
		// by the distance since the previous point.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 将滑动交给图表处理
			getParent().requestDisallowInterceptTouchEvent(true);
			downPoint = new PointF(ev.getX(), ev.getY());
			Logger.log("ScrollKLineChart", "ACTION_DOWN");
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			Logger.log("ScrollKLineChart", "ACTION_UP");
			resetTouch();
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		case MotionEvent.ACTION_MOVE:
			// A move can arrive without a down being seen here; that first move then only sets the
			// reference point, which gives a zero step.
			if (downPoint == null) {
				downPoint = new PointF(ev.getX(), ev.getY());
			}
			Logger.log("ScrollKLineChart", "ACTION_MOVE");
			movePoint = new PointF(ev.getX(), ev.getY());
			updateScroll();
			break;
		}

		postInvalidate();

		return true;
	}

	/**
	 * Applies one drag step. It does nothing unless both points exist and the content is wider
	 * than the chart. It then moves downPoint to the current point, so the next move measures only
	 * its own distance.
	 */
	private void updateScroll() {
		if (downPoint == null || movePoint == null) {
			return;
		}
		// 如果绘图范围没有超过图表宽度，不需要滚动
		if (totalWidth <= getChartWidth()) {
			return;
		}

		// Dragging right gives a positive offset and lowers startX, which shows earlier items.
		// With totalWidth 1000 and chart width 400: from startX 500, a 150 px drag right gives
		// 350; a 300 px drag left from 500 gives 800, which is clamped to 600.
		float offset = movePoint.x - downPoint.x;
		downPoint.set(movePoint.x, movePoint.y);

		startX -= offset;
		if (startX < 0) {
			startX = 0;
		}
		if (startX + getChartWidth() > totalWidth) {
			startX = totalWidth - getChartWidth();
		}

		Logger.log("ScrollKLineChart", "mStartX = " + startX);

		if (transferListener != null) {
			transferListener.onStartXChanged(startX);
		}
	}

	/**
	 * Clearing both points after the final step ends the drag and removes the crosshair on the
	 * next draw.
	 */
	private void resetTouch() {
		updateScroll();
		downPoint = null;
		movePoint = null;
	}

	@Override
	protected void drawContent(Canvas canvas) {
		// Both indexes stay -1 until set. startIndex becomes the first item whose right edge
		// reaches startX; endIndex becomes the item before the first one that starts past the
		// window's right edge.
		int startIndex = -1, endIndex = -1;
		for (int i = 0; i < data.size(); ++i) {
			Item item = data.getItem(i);

			// getIndex holds the item's left edge in content pixels, as set in setKLine.
			float left = item.getIndex();

			float right = left + itemWidth;
			if (right < startX) {
				continue;
			}
			// The first visible item seeds maxValue and minValue, so values from earlier draws or
			// from items left of the window do not carry over; later items widen the range through
			// max and minPositive.
			if (startIndex == -1) {
				startIndex = i;

				maxValue = item.getHigh();
				minValue = item.getLow();

			} else {
				maxValue = max(maxValue, item.getHigh());
				minValue = minPositive(minValue, item.getLow());
			}

			if (left > startX + getChartWidth()) {
				if (right > startX + getChartWidth()) {
					endIndex = i - 1;
					break;
				}
			}
		}

		// If no item reaches startX, drawing starts at item 0; if no item starts past the right
		// edge, drawing runs to the last item.
		if (startIndex == -1) {
			startIndex = 0;
		}
		if (endIndex == -1) {
			endIndex = data.size() - 1;
		}

		// beforeDrawItems runs once the visible range and its max and min are known, before the
		// labels and items are drawn.
		beforeDrawItems();
		/**
		 * 绘制坐标值
		 */
		drawAxisLabels(canvas);
		Logger.log("ScrollKLineChart", "startIndex = " + startIndex);
		Logger.log("ScrollKLineChart", "endIndex = " + endIndex);
		for (int i = startIndex; i <= endIndex; ++i) {
			Item item = data.getItem(i);

			float left = item.getIndex();
			float right = left + itemWidth;

			// Subtracting startX turns content positions into view positions: with startX 350, an
			// item at 362 is drawn from 12.
			drawItem(canvas, i, left - startX, right - startX);
		}

		if (transferListener != null) {

			transferListener.onRangeChanged(data.getItem(startIndex).getLabel(), data
					.getItem(endIndex).getLabel());
		}

		drawCrossHair(canvas);
	}

	protected void beforeDrawItems() {
	}

	protected abstract void drawItem(Canvas canvas, int position, float left,
                                     float right);

	private void drawCrossHair(Canvas canvas) {
		// The crosshair shows only while a finger is down and both visible values are positive. It
		// uses the latest move point, or the down point before any move, and is skipped when that
		// point is outside the chart's vertical range.
		if (downPoint == null || maxValue <= 0 || minValue <= 0)
			return;

		float x = movePoint == null ? downPoint.x : movePoint.x;

		float y = movePoint == null ? downPoint.y : movePoint.y;

		float top = getChartStartY();
		float bottom = getChartEndY();

		if (y <= top || y >= bottom) {
			return;
		}

		// Maps y linearly from maxValue at the top to minValue at the bottom: with max 120, min
		// 100, top 20, bottom 220 and y 120, the box shows 110.
		float value = maxValue - (maxValue - minValue) * (y - top)
				/ (bottom - top);

		float startX;

		// The box goes in the half away from the finger: centred at a quarter of the width when
		// the right half is touched, at three quarters when the left half is touched. These
		// divisions are integer divisions, and this local startX hides the scroll offset field.
		if (x > getWidth() / 2) {
			startX = getWidth() / 4 - markerWidth / 2;
		} else {
			startX = getWidth() * 3 / 4 - markerWidth / 2;
		}

		float endX = startX + markerWidth;

		// 中间横线的颜色，也就是 markerColor 的值
		markerLinePaint.setColor(markerColor);
		// The horizontal line spans the chart and leaves a 2 px gap on each side of the box's
		// right edge.
		canvas.drawLine(getChartStartX(), y, endX - 2, y, markerLinePaint);
		canvas.drawLine(endX + 2, y, getChartEndX(), y, markerLinePaint);

		markerRectPaint.setColor(markerColor);
		// The box is markerHeight tall and centred on y.
		canvas.drawRect(startX, y - markerHeight / 2, endX, y + markerHeight
				/ 2, markerRectPaint);

		String text = MoneyFormatter.formatMoney(value);
		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		float textWidth = textPaint.measureText(text);

		textPaint.setColor(markerTextColor);
		// Centres the formatted value horizontally in the box; textBaseline supplies the vertical
		// position for y.
		canvas.drawText(text, startX + markerWidth / 2 - textWidth / 2,
				textBaseline(metrics, y),
				textPaint);
	}

	/**
	 * Draws maxValue, the midpoint and minValue at labelPadding from the left: the top label in
	 * the top padding band, the middle label with the text bottom on the view's vertical centre,
	 * the bottom label in the bottom padding band. The colour is set before the early return.
	 */
	protected void drawAxisLabels(Canvas canvas) {
		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		textPaint.setColor(textColor);
		/**
		 * 当可见范围内没有显示数据时，不需要绘制标签
		 */
		if (maxValue <= 0 || minValue <= 0)
			return;

		canvas.drawText(MoneyFormatter.formatMoney(maxValue), labelPadding,
				textBaseline(metrics, topPadding / 2), textPaint);

		canvas.drawText(MoneyFormatter.formatMoney(maxValue / 2 + minValue / 2),
				labelPadding, getHeight() / 2.0f - metrics.bottom, textPaint);

		canvas.drawText(MoneyFormatter.formatMoney(minValue), labelPadding,
				textBaseline(metrics, getHeight() - bottomPadding / 2),
				textPaint);
	}

	/**
	 * 设置新的 k线数据
	 * 
	 * @param kline
	 *            newData
	 */
	public void setKLine(KlineInfo kline) {
		// Clearing data first means an empty kline leaves the chart with no items. The method then
		// recomputes totalWidth and startX, rebuilds the items and marks each label change.
		data.clear();

		// 没有数据时重置滚动位置
		if (AppUtil.isEmpty(kline.records)) {
			// Empty records reset the offset and the range. hasLoaded is still set, so a later
			// non-empty load keeps startX instead of jumping to the end.
			startX = 0;
			totalWidth = getChartWidth();

			hasLoaded = true;
			postInvalidate();
			return;
		}

		// One slot of itemWidth plus itemSpacing per record, plus a trailing spacing: 10 records
		// of width 8 with spacing 2 give 102.
		totalWidth = kline.records.size() * (itemWidth + itemSpacing)
				+ itemSpacing;

		// Content that fits is drawn from zero, and totalWidth is raised to the chart width so
		// that drags do nothing.
		if (totalWidth <= getChartWidth()) {
			startX = 0;
			totalWidth = getChartWidth();
		} else {
			// Only the first load scrolls to the right end. Later loads keep the offset, unless
			// the window would run past the new end; then it is pulled back to the end.
			if (!hasLoaded) {
				startX = totalWidth - getChartWidth();
			} else {
				if (hasLoaded && startX + getChartWidth() > totalWidth) {
					this.startX = totalWidth - getChartWidth();
				}
			}
		}

		Logger.log("ScrollKLineChart", "mTotalWidth = " + totalWidth);
		Logger.log("ScrollKLineChart", "mStartX = " + startX);
		Logger.log("ScrollKLineChart", "getWidth = " + getChartWidth());

		if (!AppUtil.isEmpty(kline.records)) {

			/* 用于确定横坐标 */
			String date = null;
			/* 第一次 */
			int position1 = -1;
			/* 第二次 */
			int position2 = -1;
			for (int i = 0; i < kline.records.size(); ++i) {
				T item = createItem(kline.records.get(i));

				data.add(item);

				// The left edge of item i is itemSpacing plus i slots: with width 8 and spacing 2,
				// item 0 starts at 2 and item 1 at 12.
				item.setIndex((itemSpacing + itemWidth) * (i + 1)
						- itemWidth);

				if (item.getLabel() == null) {
					continue;
				}

				// An item is selected when its label differs from the last non-null label before
				// it. The first labelled item is not selected, and items whose label is null are
				// still added and placed but skipped here.
				if (date == null) {
					date = item.getLabel();

				} else if (!date.equals(item.getLabel())) {
					date = item.getLabel();
					item.setSelected(true);

					Logger.log("ScrollKLineChart", "position = " + i
							+ " isFirstDate");

					// position1 is the index of the first label change and position2 the distance
					// from it to the second. When the two are equal, item 0 is selected too:
					// changes at 5 and 10 give 5 and 5, so item 0 is marked.
					if (position1 == -1) {
						position1 = i;
					} else if (position2 == -1) {
						position2 = i - position1;
						// 前两段日期间隔相同时，第一项也标记为日期起点
						if (position2 == position1) {
							data.getItem(0).setSelected(true);

							Logger.log("ScrollKLineChart", "position = " + 0
									+ " isFirstDate");
						}
					}
				}
			}

		}

		postInvalidate();
		hasLoaded = true;
	}

	/**
	 * Creates the chart item for the given record.
	 */
	protected abstract T createItem(KlineInfo.KlineBar item);

}
