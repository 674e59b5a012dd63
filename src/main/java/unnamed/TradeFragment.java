/*
 * Trade tab with two pages in a ViewPager: operate orders and settlement orders. Each page creates
 * its list controller when its view is first built, starts its first load then and sets
 * orderLoaded or distributionLoaded. Every response comes back to this fragment's onSuccess or
 * handleError, which routes it by ApiAction to the matching page. An operate-list response also
 * triggers loadProductInfo, which requests order statuses and quotes for the listed records and
 * feeds them to the order adapter. The buy and sell dialogs report confirmation through
 * TradeActionCallback.
 */
package unnamed;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvevan.tpm.App;
import com.renvevan.tpm.R;
import com.renvevan.tpm.activity.FragmentListActivity;
import com.renvevan.tpm.activity.trade.StockSearchActivity;
import com.renvevan.tpm.ui.CEmptyNoteView;
import com.renvevan.tpm.ui.CListView;
import com.renvevan.tpm.ui.CViewPagerTabTitle;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab页交易
 */
public class TradeFragment extends BaseFragment {
	private ViewPager viewPager;
	/**
	 * Pages in the order the pager shows them: index 0 is orders and index 1 is settlement;
	 * currentTab and selectTab use these indexes.
	 */
	private List<TabPage> tabs = new ArrayList<TabPage>();

	private OrderTab orderTab;
	private DistributionTab distributionTab;

	public TradeFragment(FragmentListActivity activity) {
		super(activity);
	}

	/**
	 * Index of the shown page. Both the title listener and selectTab keep it current.
	 */
	private int currentTab = 0;
	/**
	 * Each flag is set once its page has built its view and started its first load; showView
	 * reloads only pages whose flag is set.
	 */
	private volatile boolean orderLoaded, distributionLoaded;

	/**
	 * Requests one page of 20 settlement orders. refreshData and the first load pass 0, and paging
	 * passes the id of the last order already held, as getRequestParam gives it.
	 */
	private void loadSettlementOrders(long startId) {
		beginLoading(ApiAction.PRODUCT_SETTLEMENT_ORDERS);
		SettlementOrders.SettlementOrdersRequest req = new SettlementOrders.SettlementOrdersRequest();
		req.start_id = startId;
		req.limit = 20;

		SettlementOrders.request(req, this);
	}

	private void loadOperateList() {
		OperateList.request(this);
	}

	/**
	 * Controller for the operate list. The whole list comes from one request through refreshData,
	 * and OrderTab turns paging off with setMoreEnabled(false).
	 */
	class OperateOrderList extends PagedListController {
		public OperateOrderList(NetworkProxy.Listener listener, CListView listView) {
			super(listener, listView);
		}

		@Override
		protected BaseListAdapter createAdapter() {
			return new TradeOrderAdapter(getActivity());
		}

		@Override
		protected void requestData(String lastId) {

		}

		@Override
		protected void refreshData() {
			beginLoading(ApiAction.GET_OPERATE_LIST);
			loadOperateList();
		}

		@Override
		protected String getRequestParam() {
			return "";
		}
	}

	/**
	 * Controller for the settlement list, paged by order id.
	 */
	class SettlementOrderList extends PagedListController<SettlementOrders.SettlementOrder> {
		public SettlementOrderList(NetworkProxy.Listener listener, CListView listView) {
			super(listener, listView);
		}

		@Override
		protected BaseListAdapter<SettlementOrders.SettlementOrder> createAdapter() {
			return new DistributionAdapter(getActivity());
		}

		@Override
		protected void requestData(String lastId) {
			// lastId is converted to the numeric start id that the settlement request expects.
			loadSettlementOrders(Long.parseLong(lastId));
		}

		@Override
		protected void refreshData() {
			loadSettlementOrders(0);
		}

		@Override
		protected String getRequestParam() {
			// The next page starts after the id of the last loaded order, and with no items it is
			// "0", the same as a refresh. For loaded ids 41 to 60 this gives "60".
			return items.size() > 0 ? Long.toString(items.get(items.size() - 1).id) : "0";
		}
	}

	/**
	 * Operate-order page. Its adapter also takes quote snapshots and order statuses, and it is
	 * given the quote, buy and sell dialogs to open.
	 */
	class OrderTab extends TabPage {
		private CEmptyNoteView emptyNote;
		private CListView listView;
		private TradeOrderAdapter orderAdapter;

		private OperateOrderList operateList;

		private OrderTab() {
		}

		/**
		 * Shows the list only when the adapter holds items and the empty note otherwise, so a
		 * failed or empty load leaves the note visible.
		 */
		private void refreshVisibility() {
			if (orderAdapter != null && !AppUtil.isEmpty(orderAdapter.getItems())) {
				emptyNote.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			} else {
				emptyNote.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		}

		@Override
		public View createView(LayoutInflater inflater, ViewGroup container) {
			return inflater.inflate(R.layout.fragment_trade_order, container, false);
		}

		public void refresh() {
			refreshVisibility();
		}

		@Override
		public void onViewCreated(View view) {
			super.onViewCreated(view);
			listView = (CListView) view.findViewById(R.id.list_view);
			operateList = new OperateOrderList(TradeFragment.this, listView);
			operateList.setMoreEnabled(false);
			// The cast relies on getAdapter returning the TradeOrderAdapter that createAdapter
			// built.
			orderAdapter = (TradeOrderAdapter) operateList.getAdapter();
			orderAdapter.setQuoteDialog(quoteDialog);
			orderAdapter.setBuyDialog(buyDialog);
			orderAdapter.setSellDialog(sellDialog);
			emptyNote = (CEmptyNoteView) view.findViewById(R.id.view_empty_note);
			emptyNote.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openStockSearch();
				}
			});

			// The first load happens when the page view is built; orderLoaded then lets showView
			// reload it on later visits.
			beginLoading(ApiAction.GET_OPERATE_LIST);
			loadOperateList();
			orderLoaded = true;
		}

		public void setQuoteData(QuoteList quotes) {
			// Quotes and statuses can arrive before this page has built its view; the null checks
			// drop them in that case.
			if (orderAdapter != null)
				orderAdapter.setSnapshots(quotes);
		}

		public void setProfitData(OrderStatusList profitOrders) {
			if (orderAdapter != null)
				orderAdapter.setOrderStatuses(profitOrders);
		}

		/**
		 * Replaces the controller's data with the full record list, then chooses between the list
		 * and the empty note.
		 */
		public void setRecords(List<OperateList.OperateRecord> records) {
			if (operateList != null)
				operateList.setData(records);
			refreshVisibility();
		}
	}

	/**
	 * Settlement-order page, loaded 20 orders at a time and paged by order id.
	 */
	class DistributionTab extends TabPage {
		private CEmptyNoteView emptyNote;
		private CListView listView;
		private SettlementOrderList settlementList;
		private DistributionAdapter settlementAdapter;

		private DistributionTab() {
		}

		private void refreshVisibility() {
			if (settlementAdapter != null && !AppUtil.isEmpty(settlementAdapter.getItems())) {
				emptyNote.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			} else {
				emptyNote.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		}

		@Override
		public View createView(LayoutInflater inflater, ViewGroup container) {
			return inflater.inflate(R.layout.fragment_distribution, container, false);
		}

		public void refresh() {
			refreshVisibility();
		}

		@Override
		public void onViewCreated(View view) {
			super.onViewCreated(view);
			listView = (CListView) view.findViewById(R.id.list_view);
			settlementList = new SettlementOrderList(TradeFragment.this, listView);
			settlementAdapter = (DistributionAdapter) settlementList.getAdapter();
			emptyNote = (CEmptyNoteView) view.findViewById(R.id.view_empty_note);
			emptyNote.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openStockSearch();
				}
			});

			// Starts from id 0 for the first page; distributionLoaded lets showView reload it
			// later if it is still empty.
			loadSettlementOrders(0);
			distributionLoaded = true;
		}

		public void setRecords(List<SettlementOrders.SettlementOrder> orders) {
			if (settlementList != null) {
				settlementList.setData(orders);
				// Bottom tips follow the latest response: the flag is false after an empty page, the
				// end of the list, and the adapter then shows them under the last row.
				if (AppUtil.isEmpty(orders)) {
					settlementAdapter.setShowBottomTips(false);
				} else {
					settlementAdapter.setShowBottomTips(true);
				}
			}

			refreshVisibility();
		}
	}

	/**
	 * The dialogs are built with the fragment and handed to the order adapter in
	 * OrderTab.onViewCreated. The buy and sell dialogs each get their own TradeActionCallback.
	 */
	private QuoteDialog quoteDialog = new QuoteDialog(getActivity());
	private TradeOrderDialog buyDialog = new TradeOrderDialog(getActivity(), this, new TradeActionCallback());
	private SellOrderDialog sellDialog = new SellOrderDialog(getActivity(), this, new TradeActionCallback());

	/**
	 * Turns dialog confirmations into loading state for the actions whose results handleError and
	 * onSuccess handle: a sell confirm begins PUBLIC_SELL_ORDER and a buy confirm begins
	 * CREATE_TRADE.
	 */
	class TradeActionCallback implements TradeOrderDialog.OrderDialogListener, SellOrderDialog.OrderDialogListener {
		private TradeActionCallback() {
		}

		@Override
		public void onConfirm() {
			beginLoading(ApiAction.PUBLIC_SELL_ORDER);
		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onConfirmBuy() {
			beginLoading(ApiAction.CREATE_TRADE);
		}
	}

	/**
	 * Each tips dialog is shown and then closed by a runnable posted through App.postDelayed with
	 * 2000 as the delay.
	 */
	private void showTradeTooLateDialog() {
		final TipsDialog dialog = UiHelper.createTipsDialog(getActivity(),
				R.drawable.pop_6_1, R.string.trade_buy_order_dialog_title_too_later, 0);
		dialog.show();
		App.postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		}, 2000);
	}

	private void showMidRestDialog() {
		final TipsDialog dialog = UiHelper.createTipsDialog(getActivity(),
				R.drawable.pop_6_2, R.string.trade_buy_order_dialog_title_mid_rest, R.string.trade_buy_order_dialog_content_mid_rest);
		dialog.show();
		App.postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		}, 2000);
	}

	/**
	 * Unlike the title-only tips, which pass 0 for content, this one and the mid-rest tip carry a
	 * content string.
	 */
	private void showSellTooEarlyDialog() {
		final TipsDialog dialog = UiHelper.createTipsDialog(getActivity(),
				R.drawable.pop_6, R.string.trade_sell_order_dialog_title_too_early, R.string.trade_sell_order_dialog_content_too_early);
		dialog.show();
		App.postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		}, 2000);
	}

	private void showSellTooLateDialog() {
		final TipsDialog dialog = UiHelper.createTipsDialog(getActivity(),
				R.drawable.pop_6_1, R.string.trade_sell_order_dialog_title_too_later, 0);
		dialog.show();
		App.postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		}, 2000);
	}

	private void showAutoSellOutDialog() {
		final TipsDialog dialog = UiHelper.createTipsDialog(getActivity(),
				R.drawable.pop_6_1, R.string.trade_sell_order_dialog_title_auto_sell_out, 0);
		dialog.show();
		App.postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		}, 2000);
	}

	private void showNotTradeDayDialog() {
		final TipsDialog dialog = UiHelper.createTipsDialog(getActivity(),
				R.drawable.pop_6_2, R.string.trade_sell_order_dialog_title_not_trade_date, 0);
		dialog.show();
		App.postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		}, 2000);
	}

	/**
	 * List errors refresh the empty/list state and stop the list's loading. Trade and sell errors
	 * map known codes to tips dialogs and fall back to the server message. They return 0 without
	 * calling the base handler.
	 */
	@Override
	public int handleError(ApiAction task, int errorCode, String msg, int requestCode) {
		// After resetting their page and stopping the list's loading, list errors fall through to
		// the base handler; only the trade and sell branches return early.
		if(task == ApiAction.GET_OPERATE_LIST) {
			orderTab.refresh();
			orderTab.operateList.stopLoading();
		} else if (task == ApiAction.PRODUCT_SETTLEMENT_ORDERS) {
			distributionTab.refresh();
			distributionTab.settlementList.stopLoading();
		} else if(task == ApiAction.CREATE_TRADE) {
			// TRADE_TOO_LATE shows a buy-specific tip here and a sell-specific tip below, while
			// TRADE_MID_REST shows the same dialog for both.
			if (errorCode == ResultCode.TRADE_TOO_LATE.getCode()) {
				showTradeTooLateDialog();
			} else if (errorCode == ResultCode.TRADE_MID_REST.getCode()) {
				showMidRestDialog();
			} else {
				showDialog(msg, null);
			}
			return 0;
		} else if(task == ApiAction.PUBLIC_SELL_ORDER) {
			if (errorCode == ResultCode.TRADE_MID_REST.getCode()) {
				showMidRestDialog();
			} else if (errorCode == ResultCode.TRADE_TOO_EARLY.getCode()) {
				showSellTooEarlyDialog();
			} else if (errorCode == ResultCode.TRADE_TOO_LATE.getCode()) {
				showSellTooLateDialog();
			} else if (errorCode == ResultCode.AUTO_SELL_OUT.getCode()) {
				showAutoSellOutDialog();
			} else if (errorCode == ResultCode.NOT_TRADE_DAY.getCode()) {
				showNotTradeDayDialog();
			} else {
				showDialog(msg, null);
			}
			return 0;
		}

		return super.handleError(task, errorCode, msg, requestCode);
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_trade, container, false);
	}

	/**
	 * Both pages are created before the pager adapter receives the tabs list; each page builds its
	 * own view only on its first getOrCreateView call.
	 */
	@Override
	protected void onViewCreated(View view) {
		super.onViewCreated(view);

		CViewPagerTabTitle title = (CViewPagerTabTitle) view.findViewById(R.id.view_pager_title);
		viewPager = (ViewPager) view.findViewById(R.id.view_pager);
		title.setViewPager(viewPager);

		orderTab = new OrderTab();
		distributionTab = new DistributionTab();
		tabs.add(orderTab);
		tabs.add(distributionTab);

		BannerPagerAdapter bannerAdapter = new BannerPagerAdapter(getActivity(), tabs);
		viewPager.setAdapter(bannerAdapter);
		title.setOnTitleSelectionListener(new CViewPagerTabTitle.OnTitleSelectionListener() {
			@Override
			public void onTitleSelected(int index) {
				// Records swipes and title taps so that selectTab can skip a request for the page
				// already shown.
				currentTab = index;
			}
		});
		startTask(6);
	}

	private void openStockSearch() {
		openActivity(StockSearchActivity.class);
	}

	@Override
	public void onSuccess(ApiAction requestType, BaseMode result, int requestCode) {
		// The base handler runs first for every action before the routing below.
		super.onSuccess(requestType, result, requestCode);

		if (requestType == ApiAction.GET_OPERATE_LIST) {
			// The result is stored in the operateList field before loadProductInfo runs, because
			// loadProductInfo reads that field rather than a parameter.
			operateList = (OperateList) result;
			orderTab.setRecords(operateList.records);
			loadProductInfo();
		} else if (requestType == ApiAction.PRODUCT_PROFIT) {
			// Order statuses and quotes both go only to the order page's adapter, and each is
			// dropped if that page has no view yet.
			OrderStatusList profitOrders = (OrderStatusList) result;
			orderTab.setProfitData(profitOrders);
		} else if (requestType == ApiAction.GET_HQ_LIST) {
			QuoteList quotes = (QuoteList) result;
			orderTab.setQuoteData(quotes);
		} else if (requestType == ApiAction.PRODUCT_SETTLEMENT_ORDERS) {
			SettlementOrders orders = (SettlementOrders) result;
			distributionTab.setRecords(orders.records);
		} else if (requestType == ApiAction.CREATE_TRADE) {
			CreateTrade r = (CreateTrade) result;
			// Only a result of "Y" moves a dialog on: the buy dialog starts its countdown and the
			// sell dialog starts. Any other value leaves the dialog as it is.
			if ("Y".equals(r.result)) {
				buyDialog.startCountDown();
			}
		} else if (requestType == ApiAction.PUBLIC_SELL_ORDER) {
			PublicSellOrder r = (PublicSellOrder) result;
			if ("Y".equals(r.result)) {
				sellDialog.start();
			}
		}
	}

	/**
	 * The latest operate list, null until the first response; loadProductInfo reads it, including
	 * when onCount triggers a reload.
	 */
	private OperateList operateList;

	/**
	 * Collects one id per record and the distinct codes, then sends at most two requests: statuses
	 * with the ids joined by "," and quotes with the codes joined by ";". Records (5, A), (6, A)
	 * and (7, B) give "5,6,7" and "A;B". With no list, or an empty one, nothing is sent.
	 */
	private void loadProductInfo() {
		List<String> p_ids = new ArrayList<String>();
		List<String> codes = new ArrayList<String>();
		if (operateList != null && !AppUtil.isEmpty(operateList.records)) {
			for (OperateList.OperateRecord record : operateList.records) {
				p_ids.add(Long.toString(record.id));
				// codes is a list, so contains drops repeated codes while keeping the order in
				// which codes first appear.
				if (!codes.contains(record.code))
					codes.add(record.code);
			}
		}
		if (!AppUtil.isEmpty(p_ids)) {
			OrderStatusList.OrderStatusRequest r = new OrderStatusList.OrderStatusRequest();
			r.p_id_arr = StringUtils.join(",", p_ids);
			OrderStatusList.request(r, this);
		}
		if (!AppUtil.isEmpty(codes)) {
			String str = StringUtils.join(";", codes);
			QuoteList.requestQuoteList(str, this);
		}
	}

	@Override
	public void showView() {
		super.showView();

		// Reloads run only while isEnabled is true, and disable() follows right after, so later
		// showView calls skip this block while it stays false.
		if (isEnabled()) {
			// Only pages that have built their view reload. The operate list always reloads, but
			// the settlement list reloads only when it holds no rows, so pages already fetched are
			// kept.
			if(orderLoaded) {
				loadOperateList();
			}
			if(distributionLoaded && distributionTab.settlementAdapter.getCount() == 0) {
				loadSettlementOrders(0);
			}

			disable();
		}
	}

	@Override
	public void onCount(int count) {
		super.onCount(count);

		// After the base handling, statuses and quotes are requested again for the stored operate
		// list.
		loadProductInfo();
	}

	public void selectTab(int index) {
		// The page changes only when index differs and the pager exists; before onViewCreated the
		// call does nothing.
		if (index != currentTab && viewPager != null) {
			currentTab = index;
			viewPager.setCurrentItem(index);
		}
	}
}
