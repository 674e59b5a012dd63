package com.renvevan.tpm.ui.quota;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.renvevan.tpm.R;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.PhotoHelper;
import unnamed.PopupHelper;
import unnamed.UserQualTemplateResponse.QualItem;

/**
 * 额度申请拍照
 */
public class QuotaTempType5 extends AbsQuotaTemp implements
		View.OnClickListener, View.OnLongClickListener {

	/**
	 * Photo template. valid is not set here, so isEnabled keeps the base value.
	 */
	private TextView titleView;

	private TextView descView;

	private Activity activity;

	private PopupHelper callback;

	private HashMap<String, Bitmap> bitmapMap;

	private String photoPath;

	@Override
	protected View createContentView() {
		return inflater.inflate(R.layout.layout_quota_temp_5, null);
	}

	@Override
	protected void initViews(View view) {
		titleView = (TextView) view.findViewById(R.id.tv_type_5_title);
		descView = (TextView) view.findViewById(R.id.tv_type_5_desc);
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

	public String getVal() {
		// Encodes the map's values in HashMap iteration order, which is unspecified.
		return PhotoHelper.encodeBitmaps(new ArrayList<Bitmap>(bitmapMap.values()));
	}

	@Override
	public void onClick(View v) {
		// Each popup option dismisses the popup after starting its action. Cancel only dismisses.
		switch (v.getId()) {
		case R.id.tv_take_photo:
			PhotoHelper.takePhoto(activity, photoPath);
			if (callback != null) {
				callback.dismiss();
			}
			break;
		case R.id.tv_take_picture:
			PhotoHelper.pickPicture(activity);
			if (callback != null) {
				callback.dismiss();
			}
			break;
		case R.id.tv_cancel:
			if (callback != null) {
				callback.dismiss();
			}
			break;
		}

	}

	/**
	 * Passes a null context and type 0 to the base constructor.
	 */
	protected QuotaTempType5() {
		super(null, 0);
	}

	@Override
	public boolean onLongClick(View v) {
		v.getId();
		return true;
	}

}
