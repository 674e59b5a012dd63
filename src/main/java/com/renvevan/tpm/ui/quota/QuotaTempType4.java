/*
 * Identity template with a name field and an ID card number field, both given hints from the
 * template. One watcher on both fields sets valid when the name is non-empty and the number passes
 * StringUtils.isIdCard. It then notifies the change listener and copies both texts into realName
 * and identityId.
 */
package com.renvevan.tpm.ui.quota;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvevan.tpm.R;

import unnamed.StringUtils;
import unnamed.UserQualTemplateResponse.QualItem;

/**
 * 额度申请输入身份证号类
 */
public class QuotaTempType4 extends AbsQuotaTemp {

	private TextView descView;

	private EditText nameEdit;
	private EditText idCardEdit;

	public String realName;
	public String identityId;

	public QuotaTempType4(Context context, int type) {
		super(context, type);
	}

	@Override
	protected View createContentView() {
		return inflater.inflate(R.layout.layout_quota_temp_4, null);
	}

	@Override
	protected void initViews(View view) {
		descView = (TextView) view.findViewById(R.id.tv_type_4_desc);

		nameEdit = (EditText) view.findViewById(R.id.et_type_4_name);
		idCardEdit = (EditText) view.findViewById(R.id.et_type_4_idcard);

		// One watcher instance serves both fields, so an edit in either field checks both again.
		InputTextWatcher watcher = new InputTextWatcher();
		nameEdit.addTextChangedListener(watcher);
		idCardEdit.addTextChangedListener(watcher);
	}

	@Override
	protected void bindData(QualItem data) {
		if (data != null) {
			descView.setText(data.desc);
			nameEdit.setHint(data.real_name);
			idCardEdit.setHint(data.identity_id);
		}
	}

	public String getIdentityId() {
		return identityId;
	}

	public String getRealName() {
		return realName;
	}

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
			if (!TextUtils.isEmpty(nameEdit.getText())
					&& !TextUtils.isEmpty(idCardEdit.getText())
					&& StringUtils.isIdCard(idCardEdit.getText().toString())) {
				valid = true;
			} else {
				valid = false;
			}
			// The listener is called before realName and identityId are refreshed, so reading them
			// from it gives the values from the previous edit.
			if (listener != null) {
				listener.onChanged();
			}

			identityId = idCardEdit.getText().toString();
			realName = nameEdit.getText().toString();
		}
	}

}
