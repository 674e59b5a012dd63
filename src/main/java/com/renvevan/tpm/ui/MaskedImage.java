/*
 * Image view that clips its drawable to a mask bitmap supplied by a subclass and then strokes a
 * circular border over it. onDraw draws the drawable into an offscreen layer, applies the mask
 * with DST_IN, composites the layer back and draws the border on top. The mask is created on the
 * first draw and reused after that.
 */
package com.renvevan.tpm.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renvevan.tpm.R;

import unnamed.UiHelper;

public abstract class MaskedImage extends ImageView {
	public abstract Bitmap createMaskBitmap();

	/**
	 * DST_IN keeps the drawable's pixels only where the mask is opaque, scaled by the mask's
	 * alpha.
	 */
	private static final Xfermode maskXfermode = new PorterDuffXfermode(
			PorterDuff.Mode.DST_IN);
	private Paint maskPaint;
	private Paint borderPaint;
	private Bitmap maskBitmap;
	private int borderColor;
	private float borderWidth;

	public MaskedImage(Context context) {
		this(context, null);
	}

	public MaskedImage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MaskedImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.MaskedImage);
		borderColor = a.getColor(R.styleable.MaskedImage_strokeColor,
				getResources().getColor(R.color.login_head_circle_color));
		// In pixels: getDimension has already converted the attribute, and the default is 0.5 dp.
		borderWidth = a.getDimension(R.styleable.MaskedImage_strokeWidth, UiHelper.dp2px(0.5f));
		a.recycle();
		borderPaint = new Paint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (isInEditMode()) {
			return;
		}

		// super.onDraw is not called, so the drawable is stretched to the full view bounds
		// whatever the scale type.
		Drawable d = getDrawable();
		if (null != d) {
			try {
				if (null == maskPaint) {
					maskPaint = new Paint();
					maskPaint.setFilterBitmap(false);
					maskPaint.setXfermode(maskXfermode);
				}

				// The layer isolates the masking, so DST_IN affects only the drawable and not what
				// is already on the canvas below.
				int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(),
						null, Canvas.MATRIX_SAVE_FLAG
								| Canvas.CLIP_SAVE_FLAG
								| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
								| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
								| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
				d.setBounds(0, 0, getWidth(), getHeight());
				d.draw(canvas);

				// Rebuilt only when absent or recycled, so a change of size alone keeps the
				// earlier mask.
				if (null == maskBitmap || maskBitmap.isRecycled()) {
					maskBitmap = createMaskBitmap();
				}

				canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
				canvas.restoreToCount(layer);

				borderPaint.setStyle(Paint.Style.STROKE);
				borderPaint.setAntiAlias(true);
				borderPaint.setStrokeWidth(borderWidth);
				borderPaint.setColor(borderColor);
				// The radius is half the width minus half the stroke so the stroke stays inside
				// the view: width 100 and border 2 give radius 49.
				canvas.drawCircle(getMeasuredWidth() / 2f,
						getMeasuredHeight() / 2f, getMeasuredWidth()
								/ 2f - borderWidth / 2,
						borderPaint);

			} catch (Exception e) {
			}
		}
	}
}
