/*
 * A quota template for numeric input. It inflates its layout, fills the title, description and
 * hint from a QualItem, and on every edit records the typed digits and whether anything was
 * entered, then notifies the listener. getInputVal returns that recorded text, and null before the
 * first edit.
 */
package com.renvevan.tpm.ui.quota;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvevan.tpm.R;

import unnamed.SimpleTextWatcher;
import unnamed.UserQualTemplateResponse.QualItem;

/**
 * 额度申请数字输入类
 */
public class QuotaTempType6 extends AbsQuotaTemp {

	private TextView inputTitleView;
	private TextView inputDescView;

	private EditText inputEditText;

	/** 输入框输入值 */
	private String inputVal;

	public QuotaTempType6(Context context, int type) {
		super(context, type);
	}

	public String getInputVal() {
		return inputVal;
	}

	@Override
	protected View createContentView() {
		return inflater.inflate(R.layout.layout_quota_temp_6, null);
	}

	@Override
	protected void initViews(View view) {
		inputTitleView = (TextView) view.findViewById(R.id.tv_type_6_input_title);
		inputDescView = (TextView) view.findViewById(R.id.tv_type_6_input_desc);
		inputEditText = (EditText) view.findViewById(R.id.et_type_6_input);
		// Set in code, so it overrides any input type the layout gives the field.
		inputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

		inputEditText.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// The field takes digits only, so any non-empty text parses as a number.
				inputVal = s.toString();
				// Only emptiness decides validity; no range or length is checked.
				valid = s.length() != 0;
				if (listener != null) {
					listener.onChanged();
				}
			}
		});
	}

	@Override
	protected void bindData(QualItem data) {
		// A null item leaves the layout's own texts in place.
		if (data != null) {
			inputTitleView.setText(data.input_title);
			inputDescView.setText(data.input_desc);
			inputEditText.setHint(data.input_default);
		}
	}
}
