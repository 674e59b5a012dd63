/*
 * Base view for one step of a quota application form: a vertical, full-width layout whose only
 * child is the subclass's content view. The constructor calls createContentView and then
 * initViews. setData stores the template and passes it to bindData. isEnabled reports the valid
 * flag, which subclasses update as input changes, calling the change listener so a host can check
 * it again.
 */
package com.renvevan.tpm.ui.quota;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import unnamed.UserQualTemplateResponse.QualItem;
import unnamed.UserQualTemplateResponse.QualOption;

/**
 * 额度申请模板基类 目前包含 5 大类
 */
public abstract class AbsQuotaTemp extends LinearLayout {

	/** 模板类型 */
	protected int type;

	/** 模板数据结构 */
	protected QualItem data = new QualItem();

	protected View contentView;

	protected LayoutInflater inflater;

	/** 模板数据源 */
	protected ArrayList<QualOption> items = new ArrayList<QualOption>();

	protected boolean valid = false;

	public int getType() {
		return type;
	}

	@Override
	public boolean isEnabled() {
		return valid;
	}

	protected abstract View createContentView();

	protected abstract void initViews(View view);

	public void setData(QualItem data) {
		this.data = data;
		bindData(data);
	}

	protected abstract void bindData(QualItem data);

	public interface OnChangeListener {
		public void onChanged();
	}

	protected OnChangeListener listener;

	public void setOnChangeListener(OnChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * createContentView and initViews run inside this constructor, before a subclass's own field
	 * initializers, so any field they assign must not have an initializer in the subclass.
	 */
	public AbsQuotaTemp(Context context, int type) {
		super(context);
		this.type = type;
		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setOrientation(LinearLayout.VERTICAL);
		inflater = LayoutInflater.from(context);
		contentView = createContentView();
		initViews(contentView);
		addView(contentView);
	}
}
