/*
 * Draws a circular countdown ring made of three parts. A progress arc in one color runs clockwise
 * from the top, a track in another color covers the rest of the circle, and a small dot marks the
 * moving end. Sizes and colors are read from styled attributes once, in the constructor. Nothing
 * is drawn until total is positive.
 */
package com.renvevan.tpm.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renvevan.tpm.R;

public class CountDownView extends View {
	private int strokeWidth;
	private int dotSize;
	private int outerRadius;
	private int total;
	private int progress;
	private Paint progressPaint;
	private Paint dotPaint;
	private Paint trackPaint;
	private int trackColor;
	private int dotColor;
	private RectF arcRect = new RectF();

	/**
	 * 在代码中使用此View
	 */
	public CountDownView(Context context) {
		this(context, null);
	}

	/**
	 * 在XML中使用此View
	 */
	public CountDownView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.countDownViewAttrStyle);
	}

	/**
	 * 在XML中使用此View，并指定style
	 */
	public CountDownView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Attributes missing from both the XML and the style fall back to 0, which gives zero
		// widths and transparent colors.
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.CountDownView, defStyle, 0);

		strokeWidth = array
				.getDimensionPixelOffset(R.styleable.CountDownView_line_width, 0);
		dotSize = array.getDimensionPixelOffset(R.styleable.CountDownView_point_size, 0);
		outerRadius = array
				.getDimensionPixelOffset(R.styleable.CountDownView_radius, 0);
		int progressColor = array.getColor(R.styleable.CountDownView_bg, 0);

		progressPaint = new Paint();
		progressPaint.setStrokeWidth(strokeWidth);
		progressPaint.setColor(progressColor);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setAntiAlias(true);

		trackColor = array.getColor(R.styleable.CountDownView_progress_bg, 0);
		trackPaint = new Paint();
		trackPaint.setStrokeWidth(strokeWidth);
		trackPaint.setColor(trackColor);
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setAntiAlias(true);

		dotColor = array.getColor(R.styleable.CountDownView_point_bg, 0);
		dotPaint = new Paint();
		dotPaint.setStyle(Paint.Style.FILL);

		array.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getMeasuredWidth();
		if (total > 0) {
			// Share of the full circle already done: progress 15 of total 60 gives 90 degrees.
			float angle = 360F * progress / total;
			// Square box centred across the width; height is taken as equal to width. With w 200,
			// outer radius 80 and stroke 10: left 25, right 175, radius 75.
			int left = w / 2 - outerRadius + strokeWidth / 2;
			int right = w - left;
			arcRect.set(left, left, right, right);
			// Angle 270 is the top of the circle; the track starts where the progress arc ends and
			// covers the remaining degrees.
			canvas.drawArc(arcRect, 270, angle, false, progressPaint);
			canvas.drawArc(arcRect, 270 + angle, 360 - angle, false,
					trackPaint);
			// 绘制指示点
			canvas.save();
			// Rotating the canvas about the centre moves a dot drawn at the top of the ring to the
			// end of the progress arc; save and restore keep the rotation from affecting later
			// drawing.
			canvas.rotate(angle, w / 2, w / 2);
			dotPaint.setColor(dotColor);
			// A filled circle 2 px larger is drawn under one in the track color, which leaves a 2
			// px ring in the dot color.
			canvas.drawCircle(w / 2, left, dotSize / 2 + 2, dotPaint);
			dotPaint.setColor(trackColor);
			canvas.drawCircle(w / 2, left, dotSize / 2, dotPaint);
			canvas.restore();
		}

	}
}
