/*
 * Multi-choice template: each option becomes a checkbox row whose checkbox text carries the option
 * id and whose label shows the option name. Each toggle notifies the change listener and edits
 * val, a pipe-separated list of the selected ids. Validity is not tracked as boxes toggle;
 * isEnabled recomputes it and requires every checkbox to be checked.
 */
package com.renvevan.tpm.ui.quota;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvevan.tpm.R;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.UserQualTemplateResponse.QualItem;
import unnamed.UserQualTemplateResponse.QualOption;

/**
 * 额度申请多选类
 */
public class QuotaTempType2 extends AbsQuotaTemp {

	private TextView titleView;

	/** CheckBox 容器 */
	private LinearLayout itemContainer;

	private String val = "";

	public QuotaTempType2(Context context, int type) {
		super(context, type);
	}

	/**
	 * Rows are appended to itemContainer, each checkbox gets its own listener instance, and the
	 * divider is hidden on the last row only.
	 */
	private void addCheckBoxItems(ArrayList<QualOption> items) {
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				View childView = inflater.inflate(R.layout.layout_c_checkbox,
						null);
				QualOption option = items.get(i);
				CheckBox ck = (CheckBox) childView.findViewById(R.id.checkbox);
				TextView tv = (TextView) childView.findViewById(R.id.tv);
				View divider = childView.findViewById(R.id.divider);

				tv.setText(option.name);
				ck.setText(option.id + "");
				ck.setOnCheckedChangeListener(new CheckBoxCheckedListener());

				if (i == items.size() - 1) {
					divider.setVisibility(View.GONE);
				} else {
					divider.setVisibility(View.VISIBLE);
				}

				itemContainer.addView(childView);
			}
		}
	}

	/** find first checkbox for given view */
	private static CheckBox findCheckBox(View v) {
		// Searches depth first through child groups in child order and returns null when there is
		// no checkbox.
		CheckBox ck = null;
		if (v instanceof CheckBox) {
			ck = (CheckBox) v;
		} else if (v instanceof ViewGroup) {
			ViewGroup p = ((ViewGroup) v);
			final int count = p.getChildCount();
			for (int i = 0; i < count; ++i) {
				ck = findCheckBox(p.getChildAt(i));
				if (ck != null) {
					break;
				}
			}
		}
		return ck;
	}

	/** is every checkbox checked */
	private boolean allChecked() {
		// Checks the first checkbox found in each row; with no rows the result is true.
		boolean allChecked = true;
		LinearLayout container = itemContainer;
		CheckBox ck;
		for (int i = 0; i < container.getChildCount(); ++i) {
			ck = findCheckBox(container.getChildAt(i));
			if (!ck.isChecked()) {
				allChecked = false;
				break;
			}
		}
		return allChecked;
	}

	@Override
	protected View createContentView() {
		return inflater.inflate(R.layout.layout_quota_temp_2, null);
	}

	@Override
	protected void initViews(View view) {
		titleView = (TextView) view.findViewById(R.id.tv_type_2_title);
		itemContainer = (LinearLayout) view.findViewById(R.id.container_checkbox);
	}

	@Override
	protected void bindData(QualItem data) {
		if (data != null) {
			titleView.setText(data.title);
			items = data.items;

			addCheckBoxItems(items);
		}
	}

	public String getVal() {
		return val;
	}

	@Override
	public boolean isEnabled() {
		// Recomputed on each call so that it reflects the boxes as they are now, in place of the
		// base class's stored flag.
		valid = allChecked();
		return valid;
	}

	class CheckBoxCheckedListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// The listener runs before val is updated below, so a getVal call made from it returns
			// the previous string.
			if (listener != null) {
				listener.onChanged();
			}

			// Appends "id:1" entries joined by "|". Checking 3 and then 7 gives "3:1|7:1";
			// unchecking 3 then leaves "7:1".
			String content = buttonView.getText().toString() + ":1";
			if (isChecked) {
				if (!TextUtils.isEmpty(val)) {
					val = val + "|" + content;
				} else {
					val = val + content;
				}
			} else {
				// The split pattern escapes the pipe, which is otherwise regex alternation. remove
				// drops only the first equal entry, and removing the last entry leaves an empty
				// string.
				ArrayList<String> entries = new ArrayList<String>(Arrays.asList(val.split("\\|")));
				entries.remove(content);
				val = TextUtils.join("|", entries);
			}
		}

	}

}
