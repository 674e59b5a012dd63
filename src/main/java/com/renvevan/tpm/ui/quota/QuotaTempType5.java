/*
 * Collects pictures from the camera or the gallery and shows them as thumbnails. onClick serves
 * the content view and all three popup buttons. The host must forward its activity results to
 * onActivityResult, which loads the bitmap, stores it under its URI string, adds a thumbnail, sets
 * valid and notifies the change listener. getVal encodes every stored bitmap through PhotoHelper.
 */
package com.renvevan.tpm.ui.quota;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvevan.tpm.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import unnamed.PhotoHelper;
import unnamed.PopupHelper;
import unnamed.UiHelper;
import unnamed.UserQualTemplateResponse.QualItem;

/**
 * 额度申请拍照
 */
public class QuotaTempType5 extends AbsQuotaTemp implements
		View.OnClickListener, View.OnLongClickListener {

	/**
	 * Photo template. A tap opens the camera/gallery popup; valid is set once a picture is in.
	 */
	private TextView titleView;

	private TextView descView;

	/**
	 * Taken from the constructor's context, which therefore must be an Activity. It is assigned
	 * after the base constructor returns, so initViews cannot use it.
	 */
	private Activity activity;

	private PopupHelper photoPopup;

	/**
	 * Keyed by the URI string of each loaded picture, so loading the same URI again replaces its
	 * bitmap.
	 */
	private HashMap<String, Bitmap> bitmapMap = new HashMap<String, Bitmap>();

	/**
	 * Absolute path of the latest camera capture, kept so onActivityResult can open the file the
	 * camera wrote.
	 */
	private String photoPath;

	/** 缩略图容器 */
	private LinearLayout photoContainer;

	@Override
	protected View createContentView() {
		return inflater.inflate(R.layout.layout_quota_temp_5, null);
	}

	@Override
	protected void initViews(View view) {
		titleView = (TextView) view.findViewById(R.id.tv_type_5_title);
		descView = (TextView) view.findViewById(R.id.tv_type_5_desc);
		photoContainer = (LinearLayout) view.findViewById(R.id.container_type_5_photo);
		view.setOnClickListener(this);
	}

	@Override
	protected void bindData(QualItem data) {
		if (data != null) {
			titleView.setText(data.title);
			descView.setText(data.desc);
		}
	}

	public HashMap<String, Bitmap> getBitmapHashMap() {
		return bitmapMap;
	}

	public String encodeBitmap(Bitmap bitmap) {
		return PhotoHelper.encodeBitmaps(Collections.singletonList(bitmap));
	}

	public String getVal() {
		// A HashMap's iteration order is unspecified, so the encoded pictures need not follow the
		// order in which they were added.
		return PhotoHelper.encodeBitmaps(new ArrayList<Bitmap>(bitmapMap.values()));
	}

	@Override
	public void onClick(View v) {
		// The three ids belong to the popup's buttons; a click on any other view opens the popup.
		switch (v.getId()) {
		case R.id.tv_take_photo:
			// Each capture gets its own file in the external cache directory, named by the current
			// time in milliseconds.
			photoPath = new File(getContext().getExternalCacheDir(), "quota_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
			PhotoHelper.takePhoto(activity, photoPath);
			if (photoPopup != null) {
				photoPopup.dismiss();
			}
			break;
		case R.id.tv_take_picture:
			PhotoHelper.pickPicture(activity);
			if (photoPopup != null) {
				photoPopup.dismiss();
			}
			break;
		case R.id.tv_cancel:
			if (photoPopup != null) {
				photoPopup.dismiss();
			}
			break;
		default:
			showPhotoPopup();
			break;
		}

	}

	public QuotaTempType5(Context context, int type) {
		super(context, type);
		activity = (Activity) context;
	}

	private void showPhotoPopup() {
		// A new popup is built on each call, replaces the earlier reference, and is shown at the
		// bottom, anchored to this view.
		photoPopup = new PopupHelper(activity);
		photoPopup.setContentLayout(R.layout.popup_window_photo);
		photoPopup.findContentView(R.id.tv_take_photo).setOnClickListener(this);
		photoPopup.findContentView(R.id.tv_take_picture).setOnClickListener(this);
		photoPopup.findContentView(R.id.tv_cancel).setOnClickListener(this);
		photoPopup.showAtLocation(this, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Result of the camera (111) or gallery (112) request.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, as are gallery results without data; a bitmap
		// that fails to load changes nothing.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		Uri uri = null;
		if (requestCode == PhotoHelper.REQUEST_TAKE_PHOTO) {
			uri = Uri.fromFile(new File(photoPath));
		} else if (requestCode == PhotoHelper.REQUEST_PICK_PICTURE && data != null) {
			uri = data.getData();
		}
		if (uri == null) {
			return;
		}
		Bitmap bitmap = PhotoHelper.loadBitmap(getContext(), uri);
		if (bitmap != null) {
			bitmapMap.put(uri.toString(), bitmap);
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setImageBitmap(bitmap);
			// Thumbnails are 60 dp squares with an 8 dp right margin, added in order to
			// photoContainer.
			int size = UiHelper.dp2px(60);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.rightMargin = UiHelper.dp2px(8);
			photoContainer.addView(imageView, params);
			valid = true;
			if (listener != null) {
				listener.onChanged();
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		v.getId();
		return true;
	}

}
