/*
 * Template that pairs a choice of options with a typed value. Each option becomes a radio row
 * whose button text carries its id and whose label shows its val. Choosing a row copies that
 * option's min and max and stores the id as val. The step becomes valid once min and max both
 * differ from -1 and the input is non-empty, and each text change or choice notifies the change
 * listener. The typed text is not compared with min and max here; callers read them through getMin
 * and getMax.
 */
package com.renvevan.tpm.ui.quota;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renvevan.tpm.R;
import com.renvevan.tpm.ui.CRadioGroup;

import java.util.ArrayList;

import unnamed.UserQualTemplateResponse.QualItem;
import unnamed.UserQualTemplateResponse.QualOption;

/**
 * 额度申请添加类
 */
public class QuotaTempType3 extends AbsQuotaTemp {

	private TextView titleView;
	private TextView inputTitleView;
	private TextView inputDescView;

	private EditText inputEditText;

	private CRadioGroup radioGroup;

	/** 输入框输入值 */
	private String inputVal;

	private String val;

	/** 最小值 */
	private int min = -1;

	/** 最大值 */
	private int max = -1;

	public String getInputVal() {
		return inputVal;
	}

	public int getMax() {
		return max;
	}

	public int getMin() {
		return min;
	}

	public String getVal() {
		return val;
	}

	public QuotaTempType3(Context context, int type) {
		super(context, type);
	}

	/**
	 * Rows are appended to the group, and the divider is hidden on the last row only.
	 */
	private void addRadioItems(ArrayList<QualOption> items) {
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				View childView = inflater.inflate(
						R.layout.layout_c_radio_button, null);
				QualOption option = items.get(i);
				RadioButton radioButton = (RadioButton) childView
						.findViewWithTag("RadioButton");
				TextView tv = (TextView) childView.findViewWithTag("TextView");
				View divider = childView.findViewWithTag("divider");

				radioButton.setText(option.id + "");
				tv.setText(option.val);
				if (i == items.size() - 1) {
					divider.setVisibility(View.GONE);
				} else {
					divider.setVisibility(View.VISIBLE);
				}
				radioGroup.addView(childView);
			}
		}
	}

	@Override
	protected View createContentView() {
		return inflater.inflate(R.layout.layout_quota_temp_3, null);
	}

	@Override
	protected void initViews(View view) {
		titleView = (TextView) view.findViewById(R.id.tv_type_3_title);
		inputTitleView = (TextView) view.findViewById(R.id.tv_type_3_input_title);
		inputDescView = (TextView) view.findViewById(R.id.tv_type_3_input_desc);
		inputEditText = (EditText) view.findViewById(R.id.et_type_3_fund);

		radioGroup = (CRadioGroup) view
				.findViewById(R.id.container_radio_group_2);

		inputEditText.addTextChangedListener(new InputTextWatcher());

		radioGroup.setOnCheckedChangeListener(new RadioCheckedListener());
	}

	@Override
	protected void bindData(QualItem data) {
		if (data != null) {
			titleView.setText(data.title);
			inputTitleView.setText(data.input_title);
			inputDescView.setText(data.input_desc);
			inputEditText.setHint(data.input_default);

			items = data.items;

			addRadioItems(items);
		}
	}

	// 监听文本输入框
	class InputTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// inputVal is updated only on the valid path, so clearing the text keeps its previous
			// value while valid turns false. Typing 500 before choosing an option leaves valid
			// false until a choice sets min and max.
			if (min != -1 && max != -1 && s.length() != 0) {
				inputVal = s.toString();
				valid = true;
			} else {
				valid = false;
			}
			if (listener != null) {
				listener.onChanged();
			}
		}

	}

	// 监听
	class RadioCheckedListener implements
			CRadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CRadioGroup radioGroup, int checkedId) {
			RadioButton ck = (RadioButton) radioGroup.findViewById(checkedId);
			// The checked button's text is parsed as an option id and matched against items. If
			// several options share that id, the last one wins; if none matches, min and max keep
			// their earlier values.
			for (int i = 0; i < items.size(); i++) {
				int id = Integer.parseInt(ck.getText().toString());
				if (items.get(i).id == id) {
					min = items.get(i).min;
					max = items.get(i).max;
				}
			}
			// The text typed so far is checked again against the new option, as the text watcher
			// does, so valid and the change listener follow the choice too.
			String val = ck.getText().toString();
			QuotaTempType3.this.val = val;
			new InputTextWatcher().afterTextChanged(inputEditText.getText());
		}

	}

}
