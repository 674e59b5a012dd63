/*
 * Loads a qualification template of the type passed in the launching intent, builds one input view
 * per template item, and submits the user's entries as a JSON array. onCreate reads the type,
 * initViews requests the template, and onRequestSuccess binds the response into the container and
 * adds a submit button after the items. Each item view reports edits through onChanged, which
 * reruns checkInputs to enable the button and record an error message. A click either shows that
 * message or serializes every item view with buildQualJson and sends the apply request. Photo
 * results are routed to the image item views.
 */
package com.renvevan.tpm.activity.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renvevan.tpm.App;
import com.renvevan.tpm.R;
import com.renvevan.tpm.activity.SuperActivity;
import com.renvevan.tpm.ui.quota.AbsQuotaTemp;
import com.renvevan.tpm.ui.quota.AbsQuotaTemp.OnChangeListener;
import com.renvevan.tpm.ui.quota.QuotaTempType1;
import com.renvevan.tpm.ui.quota.QuotaTempType2;
import com.renvevan.tpm.ui.quota.QuotaTempType3;
import com.renvevan.tpm.ui.quota.QuotaTempType4;
import com.renvevan.tpm.ui.quota.QuotaTempType5;
import com.renvevan.tpm.ui.quota.QuotaTempType6;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiAction;
import unnamed.BaseMode;
import unnamed.PhotoHelper;
import unnamed.UserApplyQualResponse;
import unnamed.UserApplyQualResponse.UserApplyQualRequest;
import unnamed.UserQualTemplateResponse;
import unnamed.UserQualTemplateResponse.QualItem;
import unnamed.UserQualTemplateResponse.QualTemplateRequest;

public class UserQuotaTempActivity extends SuperActivity implements OnClickListener, OnChangeListener {

	/**
	 * Qualification type from the launching intent, or -1 when the extra is absent; it is sent
	 * with both the template request and the apply request.
	 */
	private int quotaType;

	/**
	 * Both are reset to -1 at the start of each check; -1 means no type 3 field has been reached
	 * yet, so type 6 fields are not range-checked.
	 */
	private int minValue = -1, maxValue = -1;// 这两个值是在输入的时候，先拿到输入内容中的最大最小值，然后下面EditTextview输入什么拿什么值
	/**
	 * Empty when the last check found no out-of-range number; otherwise a click shows it instead
	 * of submitting.
	 */
	private String errorMessage = "";

	private LinearLayout container;
	private View nextStepView;
	private Button nextStepButton;

	/**
	 * Last template response; its id becomes the tid of the apply request.
	 */
	private UserQualTemplateResponse tempInfo;

	/**
	 * 创建模版
	 * 
	 * @param tempType
	 *            模版类型
	 * @return 模版视图，类型未知时为null
	 */
	private AbsQuotaTemp createTemp(int tempType) {
		// Maps a template item type to its view; any type outside 1 to 6 yields null.
		AbsQuotaTemp tempView = null;
		switch (tempType) {
		case 1:
			tempView = new QuotaTempType1(this, tempType);
			break;
		case 2:
			tempView = new QuotaTempType2(this, tempType);
			break;
		case 3:
			tempView = new QuotaTempType3(this, tempType);
			break;
		case 4:
			tempView = new QuotaTempType4(this, tempType);
			break;
		case 5:
			tempView = new QuotaTempType5(this, tempType);
			break;
		case 6:
			tempView = new QuotaTempType6(this, tempType);
			break;
		}
		return tempView;
	}

	/**
	 * 绑定信息
	 * 
	 * @param info
	 *            模版信息
	 */
	private void bindInfo(UserQualTemplateResponse info) {
		if (info == null) {
			return;
		}
		getTitleBar().setTitle(info.title);
		getTitleBar().showLeftBar();
		ArrayList<QualItem> tempList = info.records;
		QualItem item;
		AbsQuotaTemp tempView;
		// Clearing first keeps a repeated bind from stacking a second set of views.
		container.removeAllViews();
		for (int i = 0; i < tempList.size(); i++) {
			item = tempList.get(i);
			tempView = createTemp(item.type);
			// An unknown type stops the loop, so items after it are not shown, though the submit
			// button is still added.
			if (tempView == null) {
				break;
			}
			tempView.setData(item);
			tempView.setOnChangeListener(this);
			container.addView(tempView);
		}
		// The button view is the last child and is not an AbsQuotaTemp, so the instanceof checks
		// in checkInputs and buildQualJson skip it.
		container.addView(nextStepView);
	}

	/**
	 * 添加每个Temp的value
	 * 
	 * @param object
	 *            要写入的JSON对象
	 * @param temp
	 *            模版视图
	 */
	private void putTempValue(JSONObject object, AbsQuotaTemp temp) throws JSONException {
		// Each case writes the type as a string plus that view's own fields; an unknown type
		// leaves the object empty, and buildQualJson still adds the empty object to the array.
		switch (temp.getType()) {
		case 1:
			QuotaTempType1 temp1 = (QuotaTempType1) temp;
			object.put("type", "" + temp.getType());
			object.put("val", temp1.getVal());
			break;
		case 2:
			QuotaTempType2 temp2 = (QuotaTempType2) temp;
			object.put("type", "" + temp.getType());
			object.put("val", temp2.getVal());
			break;
		case 3:
			QuotaTempType3 temp3 = (QuotaTempType3) temp;
			object.put("type", "" + temp.getType());
			object.put("val", temp3.getVal());
			object.put("input_val", temp3.getInputVal());
			break;
		case 4:
			QuotaTempType4 temp4 = (QuotaTempType4) temp;
			object.put("type", "" + temp.getType());
			object.put("identity_id", temp4.getIdentityId());
			object.put("real_name", temp4.getRealName());
			break;
		case 5:
			QuotaTempType5 temp5 = (QuotaTempType5) temp;
			JSONArray filesArray = new JSONArray();
			// Each bitmap in the view's map is encoded into its own object under file_data; a map
			// of three bitmaps gives three entries, in the map's value order.
			for (int j = 0; j < temp5.getBitmapHashMap().size(); j++) {
				JSONObject fileObject = new JSONObject();
				fileObject.put("file_data", temp5.encodeBitmap(new ArrayList<Bitmap>(temp5.getBitmapHashMap().values()).get(j)));
				filesArray.put(fileObject);
			}
			object.put("type", "" + temp.getType());
			object.put("files_data", filesArray);
			break;

		case 6:
			QuotaTempType6 temp6 = (QuotaTempType6) temp;
			object.put("type", "" + temp.getType());
			object.put("input_val", temp6.getInputVal());
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化视图并请求资质模版
	 */
	private void initViews() {
		container = (LinearLayout) findViewById(R.id.container);
		nextStepView = LayoutInflater.from(this).inflate(R.layout.btn_next_step, null);
		nextStepButton = (Button) nextStepView.findViewById(R.id.btn_next_step);
		nextStepButton.setText(R.string.user_auth_quota_commit);
		// Stays disabled until the first onChanged from a bound item view, so no click can come
		// before a template is bound.
		nextStepButton.setEnabled(false);
		nextStepButton.setOnClickListener(this);
		// 请求资质模版
		queryTemp();
	}

	/**
	 * 请求资质模版
	 */
	private void queryTemp() {
		QualTemplateRequest request = new QualTemplateRequest();
		request.type = quotaType;
		UserQualTemplateResponse.queryUserQualTemplate(request, this);
		beginLoading(ApiAction.USER_GET_QUAL_TEMP);
	}

	/**
	 * 检查输入的信息
	 * 
	 * @return true:合法，false,不合法
	 */
	private boolean checkInputs() {
		View child;
		AbsQuotaTemp tempView;
		// Results from the previous check are cleared, so the outcome depends only on the current
		// field values, read top to bottom.
		errorMessage = "";
		minValue = maxValue = -1;
		for (int i = 0; i < container.getChildCount(); i++) {
			child = container.getChildAt(i);
			if (child instanceof AbsQuotaTemp) {
				tempView = (AbsQuotaTemp) child;
				// A disabled item view makes the whole form invalid and ends the scan, leaving
				// errorMessage and the range as set by earlier fields.
				if (!tempView.isEnabled()) {
					return false;
				}
				if (tempView instanceof QuotaTempType3) {
					// A type 3 field sets the range used by later type 6 fields; with two type 3
					// fields, each field uses the range of the nearest type 3 field above it.
					minValue = ((QuotaTempType3) tempView).getMin();
					maxValue = ((QuotaTempType3) tempView).getMax();
					String value = ((QuotaTempType3) tempView).getInputVal();
					// An empty or in-range value leaves errorMessage as it was, so an error found
					// in an earlier field stays.
					if (!TextUtils.isEmpty(value)) {
						long j = Long.parseLong(value);
						// With min 100 and max 500, input 600 sets the error and input 300 leaves
						// it unchanged.
						if (j >= minValue && j <= maxValue) {
						}
						else {
							errorMessage = getString(R.string.user_auth_quota_error_input_info);
						}

					}
				}
				else if (tempView instanceof QuotaTempType6) {
					String value = ((QuotaTempType6) tempView).getInputVal();
					if (!TextUtils.isEmpty(value)) {
						long j = Long.parseLong(value);
						// A type 6 field placed before any type 3 field is not checked.
						if (minValue == -1 || maxValue == -1) {
						}
						else {
							// In range it keeps the type 3 result, which it must not clear.
							if (j >= minValue && j <= maxValue) {
							}
							else {
								errorMessage = getString(R.string.user_auth_quota_error_input_info);
							}
						}
					}
				}
			}
		}
		// True means every item view is enabled; an out-of-range number still returns true and is
		// caught on click through errorMessage.
		return true;
	}

	/**
	 * 创建资质信息JSON
	 */
	private String buildQualJson() {
		String jsonStr = "";
		try {
			JSONArray jsonArray = new JSONArray();
			View child;
			AbsQuotaTemp tempView;
			for (int i = 0; i < container.getChildCount(); i++) {
				child = container.getChildAt(i);
				if (child instanceof AbsQuotaTemp) {
					tempView = (AbsQuotaTemp) child;
					JSONObject object = new JSONObject();
					putTempValue(object, tempView);
					jsonArray.put(object);
				}
			}
			jsonStr = jsonArray.toString();
		} catch (JSONException e) {
			// On a JSONException the method returns an empty string, which submitApply still sends
			// as the content.
			e.printStackTrace();
		}
		return jsonStr;
	}

	/**
	 * 提交申请
	 */
	private void submitApply() {
		String jsonStr = buildQualJson();
		UserApplyQualRequest request = new UserApplyQualRequest();
		// tempInfo was set by the template response before any item view existed to enable the
		// button.
		request.tid = tempInfo.id;
		request.type = quotaType;
		request.qual_content = jsonStr;
		UserApplyQualResponse.applyUserQual(request, this);
		beginLoading(ApiAction.USER_APPLY_QUAL);
	}

	@Override
	protected void setupTitleBar() {
		super.setupTitleBar();
		getTitleBar().showLeftBar();
	}

	@Override
	public void onChanged() {
		// Every edit rechecks all fields, so errorMessage matches the input as of the latest edit.
		nextStepButton.setEnabled(checkInputs());
	}

	@Override
	public void onRequestSuccess(ApiAction action, BaseMode data, int requestCode) {
		if (action == ApiAction.USER_GET_QUAL_TEMP) {
			tempInfo = (UserQualTemplateResponse) data;
			// A response with a nonzero code binds nothing, so the container stays empty and the
			// button is never added; loading still ends.
			if (tempInfo != null && tempInfo.code == 0) {
				bindInfo(tempInfo);

			}
			endLoading(action);
		}
		else if (action == ApiAction.USER_APPLY_QUAL) {
			endLoading(action);
			UserApplyQualResponse response = (UserApplyQualResponse) data;
			// Only a result of Y shows the success toast and closes the screen 2000 ms later; any
			// other result just ends the loading state.
			if ("Y".equals(response.result)) {// 上传成功
				Toast.makeText(this, R.string.user_auth_quota_apply_result, Toast.LENGTH_SHORT).show();
				App.postDelayed(new Runnable() {

					@Override
					public void run() {
						finish();

					}
				}, 2000);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 拍照或选图的结果交给图片模版处理
		if ((requestCode == PhotoHelper.REQUEST_TAKE_PHOTO) || (requestCode == PhotoHelper.REQUEST_PICK_PICTURE)) {
			View child;
			QuotaTempType5 tempView;
			for (int i = 0; i < container.getChildCount(); i++) {
				child = container.getChildAt(i);
				if (child instanceof QuotaTempType5) {
					tempView = (QuotaTempType5) child;
					tempView.onActivityResult(requestCode, resultCode, data);
				}
			}

		}
		else {

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_next_step:// 下一步
			// A non-empty message from the last check blocks submission.
			if (!TextUtils.isEmpty(errorMessage)) {
				Toast.makeText(UserQuotaTempActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
			}
			else {

				submitApply();
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_quota_temp);
		quotaType = getIntent().getIntExtra("com.renvevan.tpm.extra.TYPE", -1);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
