/*
 * Shows a live quote for one stock, lets the user pick a scheme sub-type (0 or 5) and a fund size,
 * and sends a buy match request for that choice. Loading chains through onSuccess: the scheme list
 * reply triggers the scheme detail request, and that reply builds sorted fund lists per sub-type
 * and picks a default. Each quote reply redraws the quote panel, and when the previous close
 * changes it rescales the adapter and reselects funds. refreshUsage derives the share count and
 * usage rate from selectedFund and quote.YClose, and it gates the next-step button. After a
 * successful match, the inner OrderWaitDialog polls the cooperation status on each countdown tick
 * until a final state opens the agreement screen or the time-out dialog.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevan.tpm.App;
import com.renvevan.tpm.R;
import com.renvevan.tpm.activity.SetNickNameActivity;
import com.renvevan.tpm.activity.SignAgreementActivity;
import com.renvevan.tpm.activity.SuperActivity;
import com.renvevan.tpm.activity.trade.CooperationAgreementActivity;
import com.renvevan.tpm.activity.trade.StockCooperationActivity;
import com.renvevan.tpm.mode.IMode;
import com.renvevan.tpm.ui.CGridView;
import com.renvevan.tpm.ui.CProductMainHqChart;
import com.renvevan.tpm.ui.SchemeItemView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StockCooperationFragment extends BaseFragment
		implements View.OnClickListener {

	private View hqView;
	private TextView priceText;
	private TextView diffText;
	private TextView diffRatioText;
	private TextView marketStateText;
	private TextView tradeTimeText;
	private View refreshView;

	private TextView openText;
	private TextView yCloseText;
	private TextView highText;
	private TextView lowText;
	private TextView volumeText;
	private TextView amountText;
	private CProductMainHqChart klineChart;
	private TextView tradeAmountText;
	private TextView usageRateText;
	private CGridView fundGridView;
	private SchemeItemView subType1View;
	private SchemeItemView subType5View;
	private Button nextStepButton;
	private TextView bottomTipsText;
	private SchemeFundAdapter fundAdapter;
	private Animation refreshAnimation = null;
	/**
	 * Seconds the wait dialog counts down before giving up on a matched order; it is also shown as
	 * the dialog's starting number.
	 */
	private static final int DEFAULT_COUNTDOWN_NUM = 10;

	/**
	 * Distinct fund values for the sub-type 0 and sub-type 5 schemes, rebuilt and sorted ascending
	 * by buildFundLists; the adapter shows whichever list matches selectedSubType.
	 */
	private List<Integer> normalSchemeFunds = new ArrayList<Integer>();
	private List<Integer> scheme5Funds = new ArrayList<Integer>();
	private SchemeList schemeList;
	private SchemeList.Scheme normalScheme;
	private SchemeList.Scheme scheme5;
	/**
	 * -1 means no sub-type can be chosen; 0 and 5 select normalScheme and scheme5. It is set to 0
	 * or 5 only when the matching scheme is non-null, which is what lets refreshUsage and
	 * submitOrder dereference that scheme.
	 */
	private int selectedSubType = -1;
	/**
	 * Fund the user picked, restored from and saved to appConfig; 0 or less means none, which lets
	 * refreshSelection choose a default.
	 */
	private int selectedFund;
	private SchemeDetail schemeDetail;
	/**
	 * Suppresses repeated writes of the same market-state text.
	 */
	private ValueChangeTracker changeTracker = new ValueChangeTracker();
	/**
	 * Holds the server time from the latest quote, or the local time until one is parsed;
	 * updateMarketStatus reads hour and minute from it.
	 */
	private Calendar calendar = Calendar.getInstance();
	private HandicapResult quote;
	/**
	 * Previous close last applied to the adapter's scale, so a quote with an unchanged close does
	 * not trigger reselection.
	 */
	private float lastYClose;
	private OrderWaitDialog waitDialog = new OrderWaitDialog();
	/**
	 * Reply of the last match request; its p_id is polled for status and the whole object is
	 * passed on to the agreement screen.
	 */
	private InvestorMatch matchConfirm;
	/**
	 * Share count computed by refreshUsage and forwarded to the agreement screen.
	 */
	private int tradeAmount;
	private UserCouponList coupons;
	private boolean useCoupon;
	/**
	 * Result of the last pre-order check, which gates the next-step button; it starts true so the
	 * button can enable before the first check returns.
	 */
	private boolean canOrder = true;
	private StockInfo stock;

	public StockCooperationFragment(SuperActivity activity, StockInfo stock) {
		super(activity);
		this.stock = stock;
		startTask(6);
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_stock_cooperation, container,
				false);
	}

	@Override
	protected void onViewCreated(View rootView) {
		super.onViewCreated(rootView);
		hqView = rootView.findViewById(R.id.view_hq);
		priceText = (TextView) rootView.findViewById(R.id.tv_price);
		diffText = (TextView) rootView.findViewById(R.id.tv_diff);
		diffRatioText = (TextView) rootView.findViewById(R.id.tv_diff_ratio);
		marketStateText = (TextView) rootView
				.findViewById(R.id.tv_market_state);
		tradeTimeText = (TextView) rootView.findViewById(R.id.tv_trade_time);
		refreshView = rootView.findViewById(R.id.iv_refresh);
		refreshView.setOnClickListener(this);

		openText = (TextView) rootView.findViewById(R.id.tv_open);
		yCloseText = (TextView) rootView.findViewById(R.id.tv_yclose);
		highText = (TextView) rootView.findViewById(R.id.tv_high);
		lowText = (TextView) rootView.findViewById(R.id.tv_low);
		volumeText = (TextView) rootView.findViewById(R.id.tv_volume);
		amountText = (TextView) rootView.findViewById(R.id.tv_amount);
		klineChart = (CProductMainHqChart) rootView
				.findViewById(R.id.container_hq_kline_chart);

		// The chart is bound to this stock before any quote arrives; updateHq later feeds it quote
		// data.
		klineChart.setStockCode(stock.getStockCode());

		Typeface newTypeface = UiHelper.getTypeface();
		// The custom typeface is optional; without it the numeric texts keep the layout's font.
		if (newTypeface != null) {
			priceText.setTypeface(newTypeface);
			diffText.setTypeface(newTypeface);
			diffRatioText.setTypeface(newTypeface);
			tradeTimeText.setTypeface(newTypeface);
			openText.setTypeface(newTypeface);
			yCloseText.setTypeface(newTypeface);
			highText.setTypeface(newTypeface);
			lowText.setTypeface(newTypeface);
			volumeText.setTypeface(newTypeface);
			amountText.setTypeface(newTypeface);
		}

		tradeAmountText = (TextView) rootView.findViewById(R.id.tv_trade_amount);
		usageRateText = (TextView) rootView.findViewById(R.id.tv_usage_rate);
		fundGridView = (CGridView) rootView
				.findViewById(R.id.grid_view_scheme_fund);
		fundAdapter = new SchemeFundAdapter(getActivity());
		fundGridView.setAdapter(fundAdapter);
		// Picking a fund cell updates the selection, recomputes shares and usage, and persists the
		// choice so it survives hiding and showing this fragment.
		fundAdapter.setListener(new SchemeFundAdapter.OnSelectListener() {
			@Override
			public void onSelect(int fund) {
				selectedFund = fund;
				fundAdapter.setSelectedValue(fund);
				refreshUsage();
				appConfig.setSelectFund(selectedFund);
			}
		});

		subType1View = (SchemeItemView) rootView
				.findViewById(R.id.view_sub_type1);
		subType1View.setText(R.string.stock_cooperation_sub_type_1);
		subType1View.setOnClickListener(this);
		subType5View = (SchemeItemView) rootView
				.findViewById(R.id.view_sub_type5);
		subType5View.setText(R.string.stock_cooperation_sub_type_5);
		subType5View.setOnClickListener(this);

		bottomTipsText = (TextView) rootView.findViewById(R.id.tv_bottom_tips);
		nextStepButton = (Button) rootView.findViewById(R.id.btn_next_step);
		nextStepButton.setText(R.string.stock_cooperation_btn_next_step);
		// Stays disabled until refreshUsage sees a selectable sub-type and a passing pre-order
		// check.
		nextStepButton.setEnabled(false);
		nextStepButton.setOnClickListener(this);

		// Fills every quote field with the placeholder; with a null quote this leaves the fund
		// selection untouched.
		updateHq(null);
	}

	/**
	 * Runs when a match request fails with AGREEMENT_UPDATE; the reply opens the first unsigned
	 * agreement, if there is one.
	 */
	private void requestProtocol() {
		beginLoading(ApiAction.PROTOCOL_UNSIGNED);
		UnsignedProtocolResponse.UnsignedProtocolRequest request = new UnsignedProtocolResponse.UnsignedProtocolRequest();
		request.prd_type = 0;
		request.user_type = 1;
		UnsignedProtocolResponse.queryUnsignedProtocols(request, this);
	}

	/**
	 * Runs when a match request fails with NICK_NAME_RESET; the reply is saved and, if the
	 * nickname is blank, the nickname screen opens.
	 */
	private void requestUserInfo() {
		beginLoading(ApiAction.USER_INFO);
		UserInfoResponse.UserInfoRequest request = new UserInfoResponse.UserInfoRequest();
		request.uid = appConfig.getUid();
		UserInfoResponse.requestUserInfo(request, this);
	}

	private void openNickName(int reset) {
		Intent intent = new Intent(getActivity(),
				SetNickNameActivity.class);
		// Only a status of 2 asks the nickname screen to reset; any other value opens it in its
		// normal mode.
		intent.putExtra("com.renvevan.tpm.extra.RESET_NICK_NAME", reset == 2);
		getActivity().startActivity(intent);
	}

	/**
	 * Classifies the time in calendar against fixed session boundaries in minutes since midnight.
	 * Example: 10:05 gives 605, which is at least 570 (9:30) and below 690 (11:30), so the
	 * in-trade text is shown. A non-Y day result always shows the close text, and a null check
	 * hides the label.
	 */
	public void updateMarketStatus(WorkDayCheck check) {
		if (check != null) {
			marketStateText.setVisibility(View.VISIBLE);
			if ("Y".equals(check.result)) {
				long trackValue = timeKey(calendar.get(Calendar.HOUR_OF_DAY),
						calendar.get(Calendar.MINUTE));
				if (trackValue < timeKey(9, 15)) {
					updateMarketState(2,
							R.string.stock_cooperation_market_not_open);
				} else if (trackValue < timeKey(9, 30)) {
					updateMarketState(4,
							R.string.stock_cooperation_market_call_auction);
				} else if (trackValue < timeKey(11, 30)) {
					updateMarketState(8,
							R.string.stock_cooperation_market_in_trade);
				} else if (trackValue < timeKey(13, 0)) {
					// The 11:30 to 13:00 break reuses the close code and text; trading text
					// returns from 13:00 until 15:00.
					updateMarketState(32,
							R.string.stock_cooperation_market_close);
				} else if (trackValue < timeKey(15, 0)) {
					updateMarketState(8,
							R.string.stock_cooperation_market_in_trade);
				} else {
					updateMarketState(16,
							R.string.stock_cooperation_market_closed);
				}
			} else {
				updateMarketState(32, R.string.stock_cooperation_market_close);
			}
		} else {
			marketStateText.setVisibility(View.GONE);
		}
	}

	/**
	 * Minutes since midnight, e.g. 13:00 gives 780; comparing these keys orders times within one
	 * day.
	 */
	private long timeKey(int hour, int minute) {
		return hour * 60 + minute;
	}

	/**
	 * Dispatches each API reply by action. The scheme list reply only stores the list and chains
	 * the detail request, because onSchemeLoaded needs both.
	 */
	@Override
	public void onSuccess(ApiAction action, BaseMode mode, int extra) {
		super.onSuccess(action, mode, extra);
		if (action == ApiAction.SCHEME) {
			schemeList = (SchemeList) mode;
			requestSchemeDetail();
		} else if (action == ApiAction.SCHEME_DETAIL) {
			schemeDetail = (SchemeDetail) mode;
			onSchemeLoaded(schemeList, schemeDetail);
		} else if (action == ApiAction.GET_HANDICAP) {
			// The field is replaced before updateHq, so findPriceAbove and refreshUsage, reached
			// from updateHq when the close changes, see the new values.
			quote = (HandicapResult) mode;
			updateHq(quote);
			updateMarketTime(quote);
			stopAnimation();
		} else if (action == ApiAction.MATCH_CONFIRM_INVESTOR) {
			matchConfirm = (InvestorMatch) mode;
			// Only a Y result starts the countdown and status polling; any other result leaves the
			// screen as it is.
			if ("Y".equals(matchConfirm.result)) {
				waitDialog.startWait();
			}
		} else if (action == ApiAction.COOPERATION_STATUS) {
			CooperationStatus status = (CooperationStatus) mode;
			// extra carries the sequence the status request was sent with, so the dialog can
			// discard replies from an earlier wait.
			waitDialog.onCooperationStatus(status, extra);
		} else if (action == ApiAction.PRE_ORDER_CHECK) {
			PreOrderCheck check = (PreOrderCheck) mode;
			// Any reply hides an earlier error tip and re-evaluates the button with the new
			// result.
			canOrder = "Y".equalsIgnoreCase(check.result);
			bottomTipsText.setVisibility(View.GONE);
			refreshUsage();
		} else if (action == ApiAction.GET_USER_COUPON) {
			coupons = (UserCouponList) mode;
			// The coupons are shown in the fund grid and checked again in submitOrder to set the
			// coupon flag.
			fundAdapter.setRecord(coupons);
		} else if(action == ApiAction.PROTOCOL_UNSIGNED) {
			UnsignedProtocolResponse response = (UnsignedProtocolResponse) mode;
			if(response.res_data != null && response.res_data.size() > 0) {
				openSignAgreement(response.res_data.get(0));
			}
		} else if(action == ApiAction.USER_INFO){
			UserInfoResponse response = (UserInfoResponse) mode;
			appConfig.saveUserInfo(response);
			if(StringUtils.isBlank(response.nick_name)) {
				openNickName(response.nicknm_status);
			}
		}
	}
	
	private void openSignAgreement(UnsignedProtocolResponse.UnsignedProtocolItem item) {
		Intent intent = new Intent(getActivity(), SignAgreementActivity.class);
		intent.putExtra("com.renvevan.tpm.extra.UNSIGN_AGREEMENT", item);
		intent.putExtra("com.renvevan.tpm.extra.TYPE", 0);
		getActivity().startActivity(intent);
	}

	/**
	 * Returns the first fund strictly greater than the previous close times 110, relying on the
	 * list being sorted ascending. Example: a close of 10 gives 1100, so in [1000, 2000, 5000] it
	 * returns 2000. It returns 0 with no usable quote or no fund above the threshold.
	 */
	private int findPriceAbove(List<Integer> funds) {
		if (quote != null && quote.YClose > 0) {
			float matchPrice = quote.YClose * 110.0f;
			for (Integer fund : funds) {
				if (fund > matchPrice) {
					return fund;
				}
			}
		}
		return 0;
	}

	/**
	 * Both the list and the details must be non-empty to select anything; otherwise the sub-type
	 * and both schemes are cleared, which disables the next-step button in refreshUsage.
	 */
	private void onSchemeLoaded(SchemeList schemes, SchemeDetail details) {
		if (schemes != null && !AppUtil.isEmpty(schemes.schemes) && details != null
				&& !AppUtil.isEmpty(details.details)) {
			findSchemes(schemes);
			buildFundLists(details);
			refreshSelection();
		} else {
			selectedSubType = -1;
			normalScheme = null;
			scheme5 = null;
		}
		refreshUsage();
	}

	/**
	 * Keeps the first scheme of sub-type 0 and of sub-type 5 and ignores later schemes of the same
	 * sub-type. A scheme already found stays, since each field is only set while it is null.
	 */
	private void findSchemes(SchemeList schemes) {
		for (SchemeList.Scheme scheme : schemes.schemes) {
			if (scheme.sub_type == 0 && normalScheme == null) {
				normalScheme = scheme;
			} else if (scheme.sub_type == 5 && scheme5 == null) {
				scheme5 = scheme;
			}
		}
	}

	/**
	 * Adds each detail's fund to the list of the scheme whose scheme_num it matches, skipping
	 * duplicates; one detail feeds both lists if both schemes share a number. The ascending sort
	 * is what findPriceAbove relies on.
	 */
	private void buildFundLists(SchemeDetail details) {
		normalSchemeFunds.clear();
		scheme5Funds.clear();
		for (SchemeDetail.SchemeDetailItem detail : details.details) {
			if (normalScheme != null
					&& normalScheme.scheme_num == detail.scheme_num
					&& !normalSchemeFunds.contains(detail.fund)) {
				normalSchemeFunds.add(detail.fund);
			}
			if (scheme5 != null && scheme5.scheme_num == detail.scheme_num
					&& !scheme5Funds.contains(detail.fund)) {
				scheme5Funds.add(detail.fund);
			}
		}

		Comparator<Integer> c = new Comparator<Integer>() {
			@Override
			public int compare(Integer f1, Integer f2) {
				return f1 - f2;
			}
		};
		Collections.sort(normalSchemeFunds, c);
		Collections.sort(scheme5Funds, c);
	}

	/**
	 * Enables each sub-type view only when its scheme exists and has funds, and prefers sub-type 0
	 * over 5. A saved fund is kept; only when none is set does it pick the first fund above the
	 * close threshold, which stays 0 until a quote with a positive close arrives.
	 */
	private void refreshSelection() {
		Logger.debug("StockFragment", "YClose = " + lastYClose);
		boolean hasNormal = normalScheme != null && !normalSchemeFunds.isEmpty();
		boolean hasScheme5 = scheme5 != null && !scheme5Funds.isEmpty();
		subType1View.setEnabled(hasNormal);
		subType5View.setEnabled(hasScheme5);
		if (!hasNormal && !hasScheme5) {
			selectedSubType = -1;
		} else if (hasNormal) {
			selectedSubType = 0;
			if (selectedFund <= 0) {
				selectedFund = findPriceAbove(normalSchemeFunds);
			}
		} else {
			selectedSubType = 5;
			if (selectedFund <= 0) {
				selectedFund = findPriceAbove(scheme5Funds);
			}
		}
		refreshFundList();
	}

	private void refreshFundList() {
		if (selectedSubType == 0) {
			fundAdapter.setItems(normalSchemeFunds);
		} else if (selectedSubType == 5) {
			fundAdapter.setItems(scheme5Funds);
		} else {
			fundAdapter.setItems(null);
		}
		fundAdapter.setSelectedValue(selectedFund);
	}

	/**
	 * Computes the whole lots the fund covers at the previous close times 110, then the shares as
	 * lots times 100 and the part of the fund used. Example: fund 5000 and close 10 give 5000 /
	 * 1100 = 4.54, so 4 lots and 400 shares; the usage of 4400 gives a rate of 0.88. Without a
	 * selected fund, a quote, or a fund the adapter reports as a group start, both texts show the
	 * placeholder.
	 */
	private void refreshUsage() {
		if (selectedFund > 0 && quote != null && quote.YClose > 0
				&& fundAdapter.isGroupStart(selectedFund)) {
			float result = selectedFund / (quote.YClose * 110.0f);
			int lots = (int) (result);
			// Truncating the ratio drops any partial lot, so the usage never exceeds the fund.
			tradeAmount = lots * 100;
			tradeAmountText.setText(Integer.toString(tradeAmount));

			float usage = lots * quote.YClose * 110.0f;
			float usageRate = usage / selectedFund;
			usageRateText.setText(MoneyFormatter.formatPercentInteger(usageRate));
		} else {
			tradeAmount = 0;
			tradeAmountText.setText(R.string.default_value);
			usageRateText.setText(R.string.default_value);
		}
		// Also syncs the sub-type highlight, the button and the adapter's scheme number; with no
		// sub-type the button is forced off regardless of canOrder.
		if (selectedSubType == 0) {
			subType1View.setSelected(true);
			subType5View.setSelected(false);
			nextStepButton.setEnabled(canOrder);
			fundAdapter.setSchemeNum(normalScheme.scheme_num);
		} else if (selectedSubType == 5) {
			subType1View.setSelected(false);
			subType5View.setSelected(true);
			nextStepButton.setEnabled(canOrder);
			fundAdapter.setSchemeNum(scheme5.scheme_num);
		} else {
			nextStepButton.setEnabled(false);
		}
		fundGridView.refreshViews();
	}

	/**
	 * Shows the quote only when both the latest price and the previous close are positive; the
	 * background color follows the sign of the change. Example: New 10.5 and YClose 10 give a diff
	 * of 0.5 and a ratio of 0.05.
	 */
	private void updateHq(HandicapResult quote) {
		if (quote != null && quote.New > 0 && quote.YClose > 0) {
			float diff = quote.New - quote.YClose;
			hqView.setBackgroundColor(ColorUtils.colorForChange(diff));
			priceText.setText(MoneyFormatter.formatMoney(quote.New));
			diffText.setText(MoneyFormatter.formatSigned(diff));
			diffRatioText.setText(MoneyFormatter.formatSignedPercent(diff / quote.YClose));
			openText.setText(MoneyFormatter.formatMoney(quote.Open));
			yCloseText.setText(MoneyFormatter.formatMoney(quote.YClose));
			highText.setText(MoneyFormatter.formatMoney(quote.High));
			lowText.setText(MoneyFormatter.formatMoney(quote.Low));
			volumeText.setText(UiHelper.formatAmount(quote.volume));
			amountText.setText(UiHelper.formatCnyAmount(quote.amount));
			klineChart.setData(quote);
		} else {
			hqView.setBackgroundColor(ColorUtils.lineColor);
			priceText.setText(R.string.default_value);
			diffText.setText(R.string.default_value);
			diffRatioText.setText(R.string.default_value);
			openText.setText(R.string.default_value);
			yCloseText.setText(R.string.default_value);
			highText.setText(R.string.default_value);
			lowText.setText(R.string.default_value);
			volumeText.setText(R.string.default_value);
			amountText.setText(R.string.default_value);
		}
		// Runs only when the close differs from the one last applied, e.g. on the first valid
		// quote, because the adapter's scale and the default fund depend on it.
		if (quote != null && quote.YClose > 0 && lastYClose != quote.YClose) {
			lastYClose = quote.YClose;
			fundAdapter.setScale(lastYClose);
			refreshSelection();
			refreshUsage();
		}
	}

	/**
	 * A blank server time leaves the calendar and the trade time text unchanged. A parse result of
	 * 0 skips the calendar and the activity's work-day update, but the market time is still shown.
	 * The hosting activity must be a StockCooperationActivity.
	 */
	private void updateMarketTime(HandicapResult quote) {
		String serverTime = quote.servertime;
		if (!StringUtils.isBlank(serverTime)) {
			long trackTime = DateUtil.parseTime(serverTime);
			if (trackTime != 0) {
				calendar.setTimeInMillis(trackTime);
				((StockCooperationActivity) getActivity()).applyWorkDay(this,
						trackTime);
			}
			tradeTimeText.setText(quote.markettime);
		}
	}

	/**
	 * For a match request, a network error returns 2. The listed business codes show the message
	 * as a bottom tip, and the other-error and authorization codes show dialogs; these all return
	 * 0 without calling the base handler. The agreement-update and nickname-reset codes start
	 * their follow-up request and still fall through to the base handler.
	 */
	@Override
	public int handleError(ApiAction action, int code, String message,
			int extra) {
		if (action == ApiAction.SCHEME || action == ApiAction.SCHEME_DETAIL) {
			// A failed scheme step clears the selection through onSchemeLoaded's empty branch by
			// passing null details.
			onSchemeLoaded(schemeList, null);
		} else if (action == ApiAction.MATCH_CONFIRM_INVESTOR) {
			if (code == ResultCode.NETWORK_ERROR.getCode()) {
				return 2;
			}
			if (code == ResultCode.NO_INVESTOR_COOPERATION.getCode()
					|| code == ResultCode.RISE_FALL_TOO_LARGE.getCode()
					|| code == ResultCode.STOP_RISK_STOCK.getCode()
					|| code == ResultCode.RISE_FALL_STOP.getCode()
					|| code == ResultCode.NOT_TRADE_DAY.getCode()
					|| code == ResultCode.TRADE_TOO_EARLY.getCode()
					|| code == ResultCode.TRADE_TOO_LATE.getCode()) {
				showTip(message);
				return 0;
			} else if (code == ResultCode.TRADE_OTHER_ERROR.getCode()) {
				showOrderError(message);
				return 0;
			}
			else if(code == ResultCode.AUTHORIZATION_ERROR.getCode()) {
				showAuthDialog();
				return 0;
			} else if(code == ResultCode.AGREEMENT_UPDATE.getCode()) {
				requestProtocol();
			} else if(code == ResultCode.NICK_NAME_RESET.getCode()) {
				requestUserInfo();
			}
		} else if (action == ApiAction.GET_HANDICAP) {
			// Stops the refresh spinner so a failed quote does not leave it rotating.
			stopAnimation();
		} else if (action == ApiAction.PRE_ORDER_CHECK) {
			// A failed check blocks ordering and shows the reason until a later reply to the check
			// hides it.
			canOrder = false;
			showTip(message);
			refreshUsage();
			return 0;
		}
		return super.handleError(action, code, message, extra);
	}
	
	private void showAuthDialog() {
		TipsDialog dialog = UiHelper.createTipsDialogFull(getActivity(),
				R.drawable.pop_11,
				R.string.stock_cooperation_dialog_authorization_title1,
				R.string.stock_cooperation_dialog_authorization_title2,
				0);
		// The positive button only closes the dialog; the negative one opens the user quota
		// screen.
		dialog.setPositiveButtonRes(R.string.btn_return, null);
		dialog.setNegativeButtonRes(R.string.btn_goto_commit,
				new TipsDialog.Callback() {
					@Override
					public void onButtonClick(int which) {
						UiHelper.startUserQuotaActivity(getActivity(), 1);
					}
				});
		dialog.show();
	}

	private void showTip(String tip) {
		bottomTipsText.setText(tip);
		bottomTipsText.setVisibility(View.VISIBLE);
	}

	private void showOrderError(CharSequence message) {
		TipsDialog dialog = UiHelper.createTipsDialogWithText(getActivity(),
				R.drawable.pop_9,
				R.string.stock_cooperation_dialog_title_other_error, message);
		dialog.setNegativeButtonRes(R.string.btn_return, null);
		dialog.show();
	}

	/**
	 * On the first show, while isEnabled is true, it loads the saved fund, starts the scheme and
	 * coupon requests, then disables that path. Later shows only restore the saved fund, if it is
	 * positive, and refresh the usage.
	 */
	@Override
	public void showView() {
		super.showView();
		if (isEnabled()) {
			selectedFund = appConfig.loadSelectFund();
			requestSchemes();
			requestCoupons();
			disable();
		} else {
			if (appConfig.loadSelectFund() > 0) {
				selectedFund = appConfig.loadSelectFund();
			}
			fundAdapter.setSelectedValue(selectedFund);
			refreshUsage();
		}
		klineChart.onResume();
	}

	@Override
	public void onCount(int count) {
		super.onCount(count);
		requestHandicap();
		requestPreOrderCheck();
	}

	@Override
	public void hideView() {
		super.hideView();
		klineChart.onPause();
		stopAnimation();
		// Persists the fund for the next showView.
		appConfig.saveSelectFund();
	}

	private void stopAnimation() {
		if (refreshAnimation != null) {
			refreshAnimation.cancel();
			refreshAnimation = null;
		}
	}

	/**
	 * Starts the spinner, then requests the quote 500 ms later; the reply or the error stops the
	 * spinner through stopAnimation.
	 */
	private void refreshHandicap() {
		if (refreshAnimation == null) {
			refreshAnimation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.anim_wait_rotate);
		}
		refreshView.startAnimation(refreshAnimation);
		App.postDelayed(new Runnable() {
			@Override
			public void run() {
				requestHandicap();
			}
		}, 500L);
	}

	private void requestHandicap() {
		HandicapResult.request(stock.getStockCode(), this);
	}

	private void requestPreOrderCheck() {
		PreOrderCheck.request(stock.getStockCode(), this);
	}

	private void requestSchemes() {
		beginLoading(ApiAction.SCHEME);
		SchemeList.SchemeRequest request = new SchemeList.SchemeRequest();
		// Both scheme requests ask for the stock product type; the detail request also narrows the
		// results by stock code.
		request.p_type = "stock";
		SchemeList.request(request, this);
	}

	private void requestSchemeDetail() {
		beginLoading(ApiAction.SCHEME_DETAIL);
		SchemeDetail.SchemeDetailRequest request = new SchemeDetail.SchemeDetailRequest();
		request.p_type = "stock";
		request.stock_code = stock.getStockCode();
		SchemeDetail.request(this, request);
	}

	/**
	 * Coupons are only requested for a logged-in user; otherwise coupons stays null and
	 * submitOrder sends no coupon flag.
	 */
	private void requestCoupons() {
		if (appConfig.isLoggedIn()) {
			UserCouponList.request(this, IMode.RETURN_TYPE_IGNORE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Without a login, the product login screen opens instead of a submit.
		case R.id.btn_next_step:
			if (appConfig.isLoggedIn()) {
				submitOrder();
			} else {
				getActivity().openProductLogin();
			}
			break;
		case R.id.iv_refresh:
			refreshHandicap();
			break;
		case R.id.view_sub_type1:
			// A click is ignored when that sub-type is already selected or its scheme was not
			// found; selectedFund is kept as it is across the switch.
			if (selectedSubType != 0 && normalScheme != null) {
				selectedSubType = 0;
				refreshFundList();
				refreshUsage();
			}
			break;
		case R.id.view_sub_type5:
			if (selectedSubType != 5 && scheme5 != null) {
				selectedSubType = 5;
				refreshFundList();
				refreshUsage();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Linear search for the detail with this fund and scheme number, returning null when none
	 * matches. It reads schemeDetail, so it must only run after the detail reply has been stored.
	 */
	private SchemeDetail.SchemeDetailItem findDetail(int fund, int schemeNum) {
		for (SchemeDetail.SchemeDetailItem item : schemeDetail.details) {
			if (item.fund == fund && schemeNum == item.scheme_num) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Give up only closes the dialog; continue resubmits with the current selection, which starts
	 * a new match and wait.
	 */
	private void showTimeOut() {
		TipsDialog dialog = UiHelper.createTipsDialog(getActivity(),
				R.drawable.pop_1_1,
				R.string.stock_cooperation_dialog_title_time_out, 0);
		dialog.setPositiveButtonRes(R.string.btn_give_up, null);
		dialog.setNegativeButtonRes(
				R.string.stock_cooperation_dialog_btn_continue,
				new TipsDialog.Callback() {
					@Override
					public void onButtonClick(int which) {
						submitOrder();
					}
				});
		dialog.show();
	}

	/**
	 * Needs a chosen sub-type, a fund the adapter accepts as a group start and a detail matching
	 * that fund and scheme. Fee and earnest scale per 1000 of fund: e.g. a rate of 3 from
	 * calculateTradeFee and a fund of 5000 give a fee of 15. useCoupon is reset first so an
	 * earlier order's coupon is not carried over, then it is set when any coupon matches the fund
	 * and scheme number.
	 */
	private void submitOrder() {
		if (selectedSubType == -1) {
			return;
		}
		if (selectedFund > 0 && fundAdapter.isGroupStart(selectedFund)) {
			SchemeDetail.SchemeDetailItem detail = null;
			SchemeList.Scheme scheme = null;
			if (selectedSubType == 0) {
				scheme = normalScheme;
				detail = findDetail(selectedFund, normalScheme.scheme_num);
			} else if (selectedSubType == 5) {
				scheme = scheme5;
				detail = findDetail(selectedFund, scheme5.scheme_num);
			}
			if (detail != null) {
				useCoupon = false;
				InvestorMatch.BuyOrderRequest request = new InvestorMatch.BuyOrderRequest();
				request.stock_code = stock.getStockCode();
				request.stock_name = stock.getStockName();
				// With no quote yet, the price is sent as 0.
				request.price = quote != null ? quote.New : 0;
				request.stock_fund = selectedFund;
				request.scheme_num = scheme.scheme_num;
				request.fee = AppUtil.calculateTradeFee(scheme, detail)
						* selectedFund / 1000f;
				request.buy_way = 0;
				request.earnest = scheme.earnest * request.stock_fund / 1000f;
				request.sub_type = selectedSubType;
				if (coupons != null && !AppUtil.isEmpty(coupons.record)) {
					for (UserCouponList.UserCoupon c : coupons.record) {
						if (c.fund == selectedFund
								&& c.scheme_num == scheme.scheme_num) {
							request.coupon = 1;
							useCoupon = true;
							break;
						}
					}
				}
				beginLoading(ApiAction.MATCH_CONFIRM_INVESTOR);
				InvestorMatch.request(request, this);
			} else {
				showMessageRes(R.string.stock_cooperation_toast_select_fund);
			}
		} else {
			showMessageRes(R.string.stock_cooperation_toast_select_fund);
		}
	}

	/**
	 * Sets the text only when the code differs from the last one, so repeated calls with the same
	 * state skip the redundant setText.
	 */
	private void updateMarketState(int marketState, int stringResId) {
		if (changeTracker.updateValue(marketState)) {
			marketStateText.setText(stringResId);
		}
	}

	/**
	 * Passes the match reply, stock, shares, coupon flag, fund and the chosen scheme with its
	 * detail. It must run after the detail has loaded, since findDetail reads schemeDetail.
	 */
	private void openAgreement() {
		Intent intent = new Intent(getActivity(),
				CooperationAgreementActivity.class);
		intent.putExtra("com.renvevan.tpm.extra.MATCH_CONFIRM", matchConfirm);
		intent.putExtra("com.renvevan.tpm.extra.STOCK", stock);
		intent.putExtra("com.renvevan.tpm.extra.AMOUNT", tradeAmount);
		intent.putExtra("com.renvevan.tpm.extra.USE_COUPON", useCoupon);
		intent.putExtra("com.renvevan.tpm.extra.FUND", selectedFund);
		if (selectedSubType == 0) {
			intent.putExtra("com.renvevan.tpm.extra.SCHEME_ITEM", normalScheme);
			intent.putExtra("com.renvevan.tpm.extra.SCHEME_DETAIL_ITEM",
					findDetail(selectedFund, normalScheme.scheme_num));
		} else if (selectedSubType == 5) {
			intent.putExtra("com.renvevan.tpm.extra.SCHEME_ITEM", scheme5);
			intent.putExtra("com.renvevan.tpm.extra.SCHEME_DETAIL_ITEM",
					findDetail(selectedFund, scheme5.scheme_num));
		}
		getActivity().startActivity(intent);
	}

	/**
	 * Does nothing before a match reply exists. The sequence travels with the request and comes
	 * back as extra in onSuccess.
	 */
	private void requestCooperationStatus(int sequence) {
		if (matchConfirm != null) {
			CooperationStatus.CooperationRequest request = new CooperationStatus.CooperationRequest();
			request.p_id = matchConfirm.p_id;
			request.p_type = "stock";
			CooperationStatus.request(request, this, sequence);
		}
	}

	/**
	 * Waits for the matched order to reach a final state. Each countdown tick polls the
	 * cooperation status and passes the current sequence with it. If the countdown ends first,
	 * the time-out dialog is shown.
	 */
	class OrderWaitDialog {
		private TipsDialog dialog;
		private AnimationDrawable waitAnimation;
		private Countdown countdown;
		/**
		 * Identifies the current wait; onCooperationStatus compares each reply's sequence with it.
		 */
		private int sequence = 1;

		private Countdown.CountdownListener countdownListener = new Countdown.CountdownListener() {
			@Override
			public void onTick(int totalSeconds, int secondsRemaining) {
				// Each tick shows the remaining seconds and sends one status request tagged with
				// the current sequence.
				TextView countdownSecsText = (TextView) dialog
						.findViewById(R.id.tv_dialog_second_count_down);
				countdownSecsText.setText(Integer.toString(secondsRemaining));

				/* start get cooperation status */
				requestCooperationStatus(sequence);
			}

			@Override
			public void onFinish() {
				/* countdown ran out without a final cooperation state */
				// Advancing the sequence drops replies still in flight for this wait.
				sequence++;
				stopCountdown();
				closeWaitDialog();
				showTimeOut();
			}
		};

		private OrderWaitDialog() {
		}

		/**
		 * Builds and shows the dialog, then runs a countdown of DEFAULT_COUNTDOWN_NUM seconds.
		 */
		private void startWait() {
			showWaitDialog();
			countdown = new Countdown(DEFAULT_COUNTDOWN_NUM);
			countdown.start();
			countdown.setListener(countdownListener);
		}

		/**
		 * Drops replies with a stale sequence and states other than 1 and 2, which leaves the
		 * countdown running. A final state ends the wait by bumping the sequence and tearing down
		 * the countdown and dialog; state 1 then opens the agreement screen and state 2 shows the
		 * time-out dialog.
		 */
		private void onCooperationStatus(CooperationStatus status, int replySequence) {
			if (replySequence != sequence) {
				return;
			}
			if (status.state != 1 && status.state != 2) {
				return;
			}
			sequence++;
			stopCountdown();
			closeWaitDialog();
			if (status.state == 1) {
				openAgreement();
			} else if (status.state == 2) {
				showTimeOut();
			}
		}

		private void showWaitDialog() {
			// A new dialog is built on each wait; the title image's drawable must be an
			// AnimationDrawable for the cast to hold.
			dialog = new TipsDialog.Builder(getActivity()).setLayout(
					R.layout.dialog_style1).build();
			ImageView titleImageView = (ImageView) dialog
					.findViewById(R.id.iv_title);
			titleImageView.setImageResource(R.drawable.anim_wait);
			waitAnimation = (AnimationDrawable) titleImageView.getDrawable();

			TextView subTitleTextView = (TextView) dialog
					.findViewById(R.id.tv_dialog_tips);
			subTitleTextView
					.setText(R.string.stock_cooperation_dialog_title_wait);

			TextView countdownSecsText = (TextView) dialog
					.findViewById(R.id.tv_dialog_second_count_down);
			countdownSecsText.setText(Integer.toString(DEFAULT_COUNTDOWN_NUM));
			waitAnimation.start();
			dialog.show();
		}

		/**
		 * Detaching the listener keeps a stopped countdown from calling onTick or onFinish again.
		 * Both teardown methods stop the animation, and whichever runs first does it and clears
		 * the field.
		 */
		private void stopCountdown() {
			if (countdown != null) {
				countdown.stop();
				countdown.setListener(null);
				countdown = null;
			}
			if (waitAnimation != null) {
				waitAnimation.stop();
				waitAnimation = null;
			}
		}

		private void closeWaitDialog() {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			if (waitAnimation != null) {
				waitAnimation.stop();
				waitAnimation = null;
			}
		}
	}

	/**
	 * Remembers the last value and reports whether a new one differs. It starts at 1, which none
	 * of the market-state codes passed in this class uses, so the first update always sets the
	 * text.
	 */
	static class ValueChangeTracker {
		private int value = 1;

		public ValueChangeTracker() {
		}

		public boolean updateValue(int value) {
			if (this.value == value) {
				return false;
			}
			this.value = value;
			return true;
		}
	}
}
