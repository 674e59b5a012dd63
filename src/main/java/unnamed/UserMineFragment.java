/*
 * User page: a profile header plus item bars whose clicks open screens or start requests. Every
 * response returns to onSuccess, which stores it or updates the view according to its ApiAction.
 * The account bar works in two steps: the pay-password state comes first, and only when it is "Y"
 * does the account query follow and show the available balance. Opening letters first fetches the
 * server time and saves it, then opens the letter screen; requestMsgTips sends that saved time as
 * from_time.
 */
package unnamed;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevan.tpm.R;
import com.renvevan.tpm.activity.FragmentListActivity;
import com.renvevan.tpm.activity.WebActivity;
import com.renvevan.tpm.activity.mine.UserHistoryRecordActivity;
import com.renvevan.tpm.activity.mine.UserLetterActivity;
import com.renvevan.tpm.activity.mine.UserSettingsActivity;
import com.renvevan.tpm.ui.CItemBar;

/**
 * Tab页 我的
 */
public class UserMineFragment extends BaseFragment implements CItemBar.OnItemBarClickListener {
	private ImageView headImage;
	private TextView nickNameText;
	private TextView uidText;

	private CItemBar letterBar;
	private CItemBar accountBar;

	public UserMineFragment(FragmentListActivity activity) {
		super(activity);
	}

	/**
	 * Registers this fragment as the bar's click listener; onItemBarClick tells bars apart by view
	 * id, so a bar responds only if it was set up through here.
	 */
	private CItemBar findItemBar(View view, int id) {
		CItemBar item = (CItemBar) view.findViewById(id);
		item.setOnItemBarClickListener(this);
		return item;
	}

	private void updateLetterIcon(MsgNoticeMode news) {
		// Shows the new-letter icon when records holds a value above 0 under the personal-message
		// key. A null response or a null map shows the plain icon.
		if (news != null && news.records != null && news.records.get(MsgNoticeMode.MSG) > 0) {
			letterBar.setTitleImage(R.drawable.user_letter_new);
		} else {
			letterBar.setTitleImage(R.drawable.user_letter);
		}
	}

	/**
	 * Fills the header either from the copy saved in appConfig, shown in showView, or from a fresh
	 * USER_INFO response.
	 */
	private void showUserInfo(UserInfoResponse user) {
		nickNameText.setText(user.nick_name);
		uidText.setText(getString(R.string.user_uid, user.uid));
		ImageUtils.loadImage(user.pic, headImage, R.drawable.item_head60);
	}

	private void openWebPage(String redirectUrl) {
		Intent intent = new Intent(getActivity(), WebActivity.class);
		intent.putExtra("com.renvevan.tpm.extra.TITLE", getStringResource(R.string.user_pot_account_active_title));
		intent.putExtra("com.renvevan.tpm.extra.URL", redirectUrl);
		intent.putExtra("com.renvevan.tpm.extra.HTTP_REQUEST", 2);
		getActivity().startActivity(intent);
	}

	/**
	 * Does not open the letters screen itself; the GET_TIME branch in onSuccess saves the time and
	 * then opens it.
	 */
	private void openLetters() {
		beginLoading(ApiAction.GET_TIME);
		TimeMode.requestTime(this);
	}

	private MsgNoticeMode msgResp;

	/**
	 * Asks whether personal messages need flagging, counting from the time saved on the last
	 * letters visit.
	 */
	private void requestMsgTips() {
		MsgNoticeMode.MsgNoticeRequest request = new MsgNoticeMode.MsgNoticeRequest();
		request.type = MsgNoticeMode.MSG;
		request.from_time = appConfig.getUserPrefs().getMineMsg();
		MsgNoticeMode.requestMsgNotice(request, this);
	}

	/**
	 * Null until the first IS_SET_PAY_PWD response; onAccountClicked treats null as a sign to
	 * fetch the state first.
	 */
	private IsSetPayPwdResponse isSetPayPwdResp;

	private void requestPayPasswordState() {
		beginLoading(ApiAction.IS_SET_PAY_PWD);
		IsSetPayPwdResponse.queryIsSetPayPwd(this);
	}

	/**
	 * Set by the GET_MY_CUSTOMER_SERVICE response; openCustomerService does nothing while this or
	 * its url is null.
	 */
	private CustomerServiceResponse myCustomerServiceResp;

	private void requestCustomerService() {
		CustomerServiceResponse.queryCustomerService(this);
	}

	private void requestAccountQuery() {
		AccountQueryMode.query(this);
	}

	private void requestUserInfo() {
		UserInfoResponse.UserInfoRequest req = new UserInfoResponse.UserInfoRequest();
		req.uid = appConfig.getUid();
		UserInfoResponse.requestUserInfo(req, this);
	}

	private void updateAccountItem() {
		// Without a "Y" flag the bar shows the activate prompt and no amount. With it, the balance
		// is requested and the ACCOUNT_QUERY branch in onSuccess clears the prompt and shows the
		// balance.
		if (isSetPayPwdResp == null || !"Y".equals(isSetPayPwdResp.is_set_paypass)) {
			accountBar.setContentSub(getStringResource(R.string.user_pot_account_active));
			accountBar.setContent(null);
		} else {
			requestAccountQuery();
		}
	}

	private void openSettings() {
		openActivity(UserSettingsActivity.class);
	}

	private void onAccountClicked() {
		// When the state is unknown, it is fetched and the bar updates through updateAccountItem.
		// A "Y" state shows loading, and any other state requests the activation url, which
		// onSuccess opens in a web page.
		if (isSetPayPwdResp == null) {
			requestPayPasswordState();
		} else {
			if ("Y".equals(isSetPayPwdResp.is_set_paypass)) {
				// 已开通
				UiHelper.showLoading(getActivity());
			} else {
				// 未开通，开通之
				beginLoading(ApiAction.SET_PAY_PWD_URL);
				SetPayPwdUrlResponse.querySetPayPwdUrl(this);
			}
		}
	}

	private void openHistory() {
		openActivity(UserHistoryRecordActivity.class);
	}

	private void openCommonQuestion() {
		Intent intent = new Intent(getActivity(), WebActivity.class);
		intent.putExtra("com.renvevan.tpm.extra.TITLE", getStringResource(R.string.user_common_question));
		intent.putExtra("com.renvevan.tpm.extra.URL", ApiAction.COMMON_QUESTION.getUrl());
		getActivity().startActivity(intent);
	}

	private void openCustomerService() {
		// Does nothing until the customer-service response with a url has arrived.
		if (myCustomerServiceResp != null && myCustomerServiceResp.url != null) {
			Intent intent = new Intent(getActivity(), WebActivity.class);
			intent.putExtra("com.renvevan.tpm.extra.TITLE", getStringResource(R.string.user_customer_service_online));
			intent.putExtra("com.renvevan.tpm.extra.URL", myCustomerServiceResp.url);
			getActivity().startActivity(intent);
		}
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_user_mine, container, false);
	}

	@Override
	protected void onViewCreated(View view) {
		super.onViewCreated(view);

		headImage = (ImageView) view.findViewById(R.id.iv_user_head);
		nickNameText = (TextView) view.findViewById(R.id.tv_nickname);
		uidText = (TextView) view.findViewById(R.id.tv_uid);

		accountBar = findItemBar(view, R.id.user_pot_account);

		// Bars without a stored field still get the click listener here so onItemBarClick can
		// route them.
		findItemBar(view, R.id.user_history_record);
		findItemBar(view, R.id.user_common_question);
		findItemBar(view, R.id.user_customer_service_online);

		letterBar = findItemBar(view, R.id.user_letter);

		findItemBar(view, R.id.user_setting);
	}

	@Override
	public void onItemBarClick(CItemBar item) {
		// Ids not listed here are ignored.
		switch (item.getId()) {
		case R.id.user_pot_account:
			onAccountClicked();
			break;
		case R.id.user_history_record:
			openHistory();
			break;
		case R.id.user_common_question:
			openCommonQuestion();
			break;
		case R.id.user_customer_service_online:
			openCustomerService();
			break;
		case R.id.user_letter:
			openLetters();
			break;
		case R.id.user_setting:
			openSettings();
			break;
		}
	}

	@Override
	public void onSuccess(ApiAction requestType, BaseMode result, int requestCode) {
		super.onSuccess(requestType, result, requestCode);

		if (requestType == ApiAction.GET_TIME) {
			TimeMode r = (TimeMode) result;
			// The time is saved before the letter screen opens, so the next requestMsgTips sends
			// it as from_time.
			appConfig.getUserPrefs().setMineMsg(r.time);
			openActivity(UserLetterActivity.class);
		} else if (requestType == ApiAction.MSG_NEED_NOTICE) {
			msgResp = (MsgNoticeMode) result;
			updateLetterIcon(msgResp);
		} else if (requestType == ApiAction.IS_SET_PAY_PWD) {
			isSetPayPwdResp = (IsSetPayPwdResponse) result;
			updateAccountItem();
		} else if (requestType == ApiAction.SET_PAY_PWD_URL) {
			SetPayPwdUrlResponse r = (SetPayPwdUrlResponse) result;
			openWebPage(r.redirect_url);
		} else if (requestType == ApiAction.ACCOUNT_QUERY) {
			AccountQueryMode r = (AccountQueryMode) result;
			// Shows the available balance formatted with thousands grouping and a money symbol,
			// and clears the activate prompt.
			String amount = MoneyFormatter.withMoneySymbol(MoneyFormatter.formatThousands(r.available));
			accountBar.setContentSub(null);
			accountBar.setContent(amount);
		} else if (requestType == ApiAction.USER_INFO) {
			UserInfoResponse r = (UserInfoResponse) result;
			// Saving the user info lets later showView calls fill the header without sending a
			// request.
			appConfig.saveUserInfo(r);
			showUserInfo(r);
		} else if (requestType == ApiAction.GET_MY_CUSTOMER_SERVICE) {
			myCustomerServiceResp = (CustomerServiceResponse) result;
		}
	}

	@Override
	public void showView() {
		super.showView();

		// The first enabled pass sends the message check, the pay-password state and
		// customer-service requests, then disable() stops them repeating. Later passes only retry
		// the message check while no answer has arrived.
		if (isEnabled()) {
			requestMsgTips();
			requestPayPasswordState();
			requestCustomerService();

			disable();
		} else if (msgResp == null) {
			requestMsgTips();
		}

		// The header comes from the user info saved in appConfig when it exists; otherwise it is
		// requested and filled in from the response.
		UserInfoResponse userInfo = appConfig.getUserInfo();
		if (userInfo != null) {
			showUserInfo(userInfo);
		} else {
			requestUserInfo();
		}
	}
}
