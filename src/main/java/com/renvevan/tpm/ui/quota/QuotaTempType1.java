/*
 * Single-choice template: each option becomes a radio row whose button text carries the option id
 * and whose label shows the option name. Choosing a row stores that id as val, sets valid only
 * when the id matches the template's right answer, and then notifies the change listener.
 */
package com.renvevan.tpm.ui.quota;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renvevan.tpm.R;
import com.renvevan.tpm.ui.CRadioGroup;

import java.util.ArrayList;

import unnamed.UserQualTemplateResponse.QualItem;
import unnamed.UserQualTemplateResponse.QualOption;

/**
 * 额度申请单选类
 */
public class QuotaTempType1 extends AbsQuotaTemp {

	private TextView titleView;

	private CRadioGroup radioGroup;

	private String val;

	public QuotaTempType1(Context context, int type) {
		super(context, type);
	}

	/**
	 * Rows are appended to the group without removing earlier ones, and the divider is hidden on
	 * the last row only.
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
				tv.setText(option.name);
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
		return inflater.inflate(R.layout.layout_quota_temp_1, null);
	}

	@Override
	protected void initViews(View view) {
		titleView = (TextView) view.findViewById(R.id.tv_type_1_title);

		radioGroup = (CRadioGroup) view
				.findViewById(R.id.container_radio_group_1);

		radioGroup.setOnCheckedChangeListener(new RadioCheckedListener());
	}

	@Override
	protected void bindData(QualItem data) {
		if (data != null) {
			titleView.setText(data.title);
			items = data.items;

			addRadioItems(items);
		}
	}

	public String getVal() {
		return val;
	}

	/**
	 * 监听
	 */
	class RadioCheckedListener implements
			CRadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CRadioGroup radioGroup, int checkedId) {
			// The checked id is read back from the button text, so val holds the option id as a
			// string. With data.right 2, picking the option with id 2 makes valid true, and any
			// other choice makes it false.
			RadioButton ck = (RadioButton) radioGroup.findViewById(checkedId);

			String val = ck.getText().toString();
			valid = val.equals(data.right + "");
			QuotaTempType1.this.val = val;

			if (listener != null) {
				listener.onChanged();
			}
		}

	}

}
