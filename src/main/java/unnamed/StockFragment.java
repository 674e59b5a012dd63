/*
 * Shows a stock screen with three index quote rows at the top, a category switcher over four stock
 * lists, and a bottom tip bar the user can close. Every server response arrives through onSuccess
 * or handleError. These dispatch on the ApiAction and, for user stock lists, on the returned id to
 * the matching StockListPanel. currentCategory is the shared state: it picks which panel is shown,
 * which list type the periodic refresh reloads, and which panel receives minute quotes. When
 * switching through the popup, setCategory must run before selectPanel, because the panel's
 * refresh reads the new category.
 */
package unnamed;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevan.tpm.App;
import com.renvevan.tpm.R;
import com.renvevan.tpm.activity.FragmentListActivity;
import com.renvevan.tpm.activity.launch.RegisterActivity;
import com.renvevan.tpm.activity.trade.StockCooperationActivity;
import com.renvevan.tpm.mode.IMode;
import com.renvevan.tpm.ui.CEmptyNoteView;
import com.renvevan.tpm.ui.CListView;

import java.util.ArrayList;
import java.util.List;

public class StockFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Queried together in one quote list request; bindIndexes matches returned records against
     * these exact positions, so reordering the array swaps which row each quote fills.
     */
    private static final String[] INDEX_CODES = {
        "399001", // 深证成指
        "399006",  // 创业板指
    };

    /**
     * Read by showPanel for the stored browse list and by the tip logic for the tip-bar permission
     * flag.
     */
    private InterfacePrefs interfacePrefs = appConfig.getInterfacePrefs();

    private PopupHelper categoryPopup;

    /**
     * One panel per category, indexed 0 buying, 1 buy on point, 2 hot stock rank, 3 browse; the
     * index equals currentCategory everywhere it is used.
     */
    private StockListPanel[] listPanels = new StockListPanel[4];
    /**
     * -1 means no category has been chosen yet; setCategory replaces it with 0 the first time a
     * default is requested.
     */
    private int currentCategory = -1;

    // 报价
    private TextView szzsCurrPrice;
    private TextView szzsDiff;
    private TextView szzsDiffRatio;

    private TextView szczCurrPrice;
    private TextView szczDiff;
    private TextView szczDiffRatio;

    private TextView cybzCurrPrice;
    private TextView cybzDiff;
    private TextView cybzDiffRatio;


    /**
     * A single span instance is reused for every tip message; its click reads tipsInfo, so it acts
     * on the latest tip response.
     */
    private TipsLinkSpan tipsSpan = new TipsLinkSpan();


    public StockFragment(FragmentListActivity activity) {
        super(activity);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.fragment_stock, parent, false);
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);

        // Used later as the popup anchor and as the top edge for the popup height.
        quoteView = view.findViewById(R.id.view_hq);

        // 报价
        szzsCurrPrice = (TextView) view.findViewById(R.id.tv_szzs_curr_price);
        szzsDiff = (TextView) view.findViewById(R.id.tv_szzs_diff);
        szzsDiffRatio = (TextView) view.findViewById(R.id.tv_szzs_diff_ratio);

        szczCurrPrice = (TextView) view.findViewById(R.id.tv_szcz_curr_price);
        szczDiff = (TextView) view.findViewById(R.id.tv_szcz_diff);
        szczDiffRatio = (TextView) view.findViewById(R.id.tv_szcz_diff_ratio);

        cybzCurrPrice = (TextView) view.findViewById(R.id.tv_cybz_curr_price);
        cybzDiff = (TextView) view.findViewById(R.id.tv_cybz_diff);
        cybzDiffRatio = (TextView) view.findViewById(R.id.tv_cybz_diff_ratio);

        // 字体
        Typeface typeface = UiHelper.getTypeface();
        // A null typeface keeps the layout's default font on all nine quote views.
        if (typeface != null) {
            szzsCurrPrice.setTypeface(typeface);
            szzsDiff.setTypeface(typeface);
            szzsDiffRatio.setTypeface(typeface);

            szczCurrPrice.setTypeface(typeface);
            szczDiff.setTypeface(typeface);
            szczDiffRatio.setTypeface(typeface);

            cybzCurrPrice.setTypeface(typeface);
            cybzDiff.setTypeface(typeface);
            cybzDiffRatio.setTypeface(typeface);
        }

        categoryView = (TextView) view.findViewById(R.id.tv_category);
        categoryView.setOnClickListener(this);

        hotStockRankView = (TextView) view.findViewById(R.id.tv_hot_stock_rank);
        buyOnPointView = (TextView) view.findViewById(R.id.tv_buy_on_point);
        buyOnPointView.setOnClickListener(this);

        // Panels are created in category order, so listPanels indexes line up with the category
        // numbers used by setCategory and the popup.
        CListView stockListView = (CListView) view.findViewById(R.id.list_view_buying);
        listPanels[0] = new StockListPanel(stockListView, 0);

        stockListView = (CListView) view.findViewById(R.id.list_view_buy_on_point);
        listPanels[1] = new StockListPanel(stockListView, 1);

        stockListView = (CListView) view.findViewById(R.id.list_view_hot_stock_rank);
        listPanels[2] = new StockListPanel(stockListView, 2);

        stockListView = (CListView) view.findViewById(R.id.list_view_browser);
        listPanels[3] = new StockListPanel(stockListView, 3);

        emptyNoteView = (CEmptyNoteView) view.findViewById(R.id.view_empty_note);

        bottomTipsView = view.findViewById(R.id.view_bottom_tips);
        bottomTipsText = (TextView) view.findViewById(R.id.tv_bottom_tips);
        // A ClickableSpan only receives taps when the TextView has a link movement method; the
        // transparent highlight avoids a colored box on press.
        bottomTipsText.setMovementMethod(LinkMovementMethod.getInstance());
        bottomTipsText.setHighlightColor(ColorUtils.transparentColor);
        bottomTipsCloseView = (ImageView) view.findViewById(R.id.iv_bottom_tips_close);
        bottomTipsCloseView.setOnClickListener(this);

        startTask(6);
    }

    // --- 初始报价 ---

    private void requestIndexes() {
        // The codes are joined with ";" into one request, here "399001;399006", answered as
        // GET_HQ_LIST; the separate handicap request answers as GET_HANDICAP and fills the
        // remaining row.
        QuoteList.requestQuoteList(StringUtils.join(";", INDEX_CODES),this);
        HandicapResult.requestHandicap("000001", this);
    }

    private void bindIndexes(QuoteList quoteList) {
        // An empty record list leaves all three views as they were; records whose code matches
        // neither entry are skipped.
        if (!AppUtil.isEmpty(quoteList.records)) {
            for (QuoteList.QuoteItem item : quoteList.records) {
                if (INDEX_CODES[0].equals(item.stockcode)) { // 深证成指
                    bindQuote(szczCurrPrice, szczDiff, szczDiffRatio, item.New, item.YClose);
                }
                else if (INDEX_CODES[1].equals(item.stockcode)) { // 创业板指
                    bindQuote(cybzCurrPrice, cybzDiff, cybzDiffRatio, item.New, item.YClose);
                }
            }
        }
    }

    /**
     * Writes price, change and change ratio against the previous close, only when both prices are
     * positive, and colors all three alike; otherwise the placeholder string and default text
     * color are used. Example: curPrice 10.5 and yclose 10 give diff 0.5 and a ratio of 0.05,
     * which the formatter renders as a signed percent.
     */
    private void bindQuote(TextView currPriceView, TextView diffView, TextView diffRatioView,
                           float curPrice, float yclose) {
        int textColor = ColorUtils.textColor;
        if (curPrice > 0 && yclose > 0) {
            textColor = ColorUtils.colorForCompare(curPrice, yclose);
            currPriceView.setText(MoneyFormatter.formatMoney(curPrice));

            float diff = curPrice - yclose;
            diffView.setText(MoneyFormatter.formatSigned(diff));
            diffRatioView.setText(MoneyFormatter.formatSignedPercent(diff / yclose));
        }
        else {
            currPriceView.setText(R.string.default_value);
            diffView.setText(R.string.default_value);
            diffRatioView.setText(R.string.default_value);
        }

        currPriceView.setTextColor(textColor);
        diffView.setTextColor(textColor);
        diffRatioView.setTextColor(textColor);
    }

    // --- 切换分类 ---

    private void selectPanel(int position) {
        // Stops the refreshers of the three server-backed panels before the chosen one starts its
        // own, so only the chosen one keeps polling among them.
        listPanels[0].pausePanel();
        listPanels[1].pausePanel();
        listPanels[2].pausePanel();
        // Must follow setCategory, since refreshIfEmpty checks currentCategory to skip loading for
        // the browse panel.
        listPanels[position].refreshIfEmpty();
    }

    /**
     * Before the view exists the value is only stored, because the panels are not built yet;
     * showView later shows it through setCategory(-1). Choosing the category that is already
     * current changes nothing.
     */
    public void setCategory(int category) {
        if (!isViewCreated()) {
            currentCategory = category;
            return;
        }

        // -1 means "use the default". Panel 0 is picked only when nothing was chosen yet, so an
        // earlier choice survives and is shown.
        if (category == -1) {
            if (currentCategory == -1) {
                currentCategory = 0;
            }
            listPanels[currentCategory].showPanel();
        }
        else if (category != currentCategory) {
            // Hides only when a panel was shown before, since index -1 would be out of range.
            if (currentCategory != -1) {
                listPanels[currentCategory].hidePanel();
            }

            currentCategory = category;
            listPanels[currentCategory].showPanel();
        }
    }

    /**
     * Builds a fresh popup on each call, marks the current category's icon and label, and wires
     * all four entries back to onClick.
     */
    private void showCategoryPopup() {
        categoryPopup = new PopupHelper(getActivity());
        categoryPopup.setContentLayout(R.layout.popup_window_category);
        categoryPopup.findContentView(R.id.view_close).setOnClickListener(this);

        if (currentCategory == 0) {
            categoryPopup.findContentView(R.id.iv_category_buying).setVisibility(View.VISIBLE);
            categoryPopup.findContentView(R.id.tv_category_buying).setSelected(true);
        }
        else if (currentCategory == 1) {
            categoryPopup.findContentView(R.id.iv_category_buy_on_point).setVisibility(View.VISIBLE);
            categoryPopup.findContentView(R.id.tv_category_buy_on_pint).setSelected(true);
        }
        else if (currentCategory == 2) {
            categoryPopup.findContentView(R.id.iv_category_hot_stock_rank).setVisibility(View.VISIBLE);
            categoryPopup.findContentView(R.id.tv_category_hot_stock_rank).setSelected(true);
        }
        else if (currentCategory == 3) {
            categoryPopup.findContentView(R.id.iv_category_browse).setVisibility(View.VISIBLE);
            categoryPopup.findContentView(R.id.tv_category_browse).setSelected(true);
        }

        categoryPopup.findContentView(R.id.view_category_buying).setOnClickListener(this);
        categoryPopup.findContentView(R.id.view_category_buy_on_point).setOnClickListener(this);
        categoryPopup.findContentView(R.id.view_category_hot_stock_rank).setOnClickListener(this);
        categoryPopup.findContentView(R.id.view_category_browse).setOnClickListener(this);

        // Height is the decor height minus the quote view's top on screen, so the popup covers
        // from that edge to the bottom; for example, a 1920 px decor and a quote top at 300 give
        // 1620.
        int screenHeight = getActivity().getWindow().getDecorView().getHeight();
        int[] locations = new int[2];
        quoteView.getLocationOnScreen(locations);
        categoryPopup.setHeight(screenHeight - locations[1]);
        categoryPopup.setDimAlpha(1.0F);
        categoryPopup.showAtLocation(quoteView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Clearing the reference makes a second close tap do nothing.
     */
    private void dismissCategoryPopup() {
        if (categoryPopup != null) {
            categoryPopup.dismiss();
            categoryPopup = null;
        }
    }

    /**
     * The list type is 1 for buying, 3 for buy on point and 2 for hot rank; onSuccess and
     * handleError route the response by the same numbers.
     */
    private void loadUserStocks(int listType) {
        UserStockListResponse.queryUserStockList(listType, this);
    }

    /**
     * Wraps one list view with its adapter and a refresher whose onCount reloads or re-subscribes
     * data for the current category.
     */
    class StockListPanel implements CountdownTimer.CountListener {

        private CListView listView;
        private QuoteAdapter adapter;
        private CountdownTimer refresher;

        private UserStockListResponse userStockList;

        StockListPanel(CListView listView, int position) {
            this.listView = listView;
            this.listView.setRefreshEnable(false);
            this.listView.setMoreEnable(false);

            // The adapter type follows the same list-type numbering as loadUserStocks, so panel 1
            // uses 3 and panel 2 uses 2.
            if (position == 0) {
                adapter = new UserStockAdapter(getActivity(), 1);
            }
            else if (position == 1) {
                adapter = new UserStockAdapter(getActivity(), 3);
            }
            else if (position == 2) {
                adapter = new UserStockAdapter(getActivity(), 2);
            }
            else {
                adapter = new CooperationStockAdapter(getActivity());
            }

            this.listView.setAdapter(adapter);
            adapter.setListener(new BaseListAdapter.OnPositionClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Rows are cast to KeyedMode, and the key is used as the stock code for the
                    // trade store lookup.
                    KeyedMode stock = (KeyedMode) adapter.getItems().get(position);
                    // Browse rows open the detail page with the stock alone; other categories also
                    // pass the server list last stored by onStockList, which stays null until a
                    // list arrives.
                    if (currentCategory == 3) {
                        openStockPage(stock.getKey());
                    }
                    else {
                        openStockPageWithList(userStockList, stock.getKey());
                    }
                }
            });

            // refreshIfEmpty starts this refresher and pausePanel stops it.
            refresher = new CountdownTimer(5);
            refresher.setListener(this);
        }

        /**
         * Shows this panel's list, hides both header labels, then re-shows the one belonging to
         * the category. Browse fills its rows from the stored browse list each time it is shown
         * rather than from the server.
         */
        private void showPanel() {
            listView.setVisibility(View.VISIBLE);

            // Both labels are reset first so a label from the previous category never stays
            // visible.
            hotStockRankView.setVisibility(View.GONE);
            buyOnPointView.setVisibility(View.GONE);

            if (currentCategory == 0) {
                categoryView.setText(R.string.fragment_stock_category_buying);
            }
            else if (currentCategory == 1) {
                categoryView.setText(R.string.fragment_stock_category_buy_on_point);
                buyOnPointView.setVisibility(View.VISIBLE);
            }
            else if (currentCategory == 2) {
                categoryView.setText(R.string.fragment_stock_category_hot_stock_rank);
                hotStockRankView.setVisibility(View.VISIBLE);
            }
            else if (currentCategory == 3) {
                categoryView.setText(R.string.fragment_stock_category_browse);
                adapter.setItems(interfacePrefs.getBrowseStock().getStockList());
                updateEmptyState();
            }
        }

        /**
         * Passes type 2 with only the stock, while openStockPageWithList passes type 3 plus the
         * list; a code unknown to the trade store yields a null stock extra.
         */
        private void openStockPage(String stockCode) {
            StockInfo stockInfo = App.getTradeStore().findStock(stockCode);

            Intent intent = new Intent(getActivity(), StockCooperationActivity.class);
            intent.putExtra("com.renvevan.tpm.extra.TYPE", 2);
            intent.putExtra("com.renvevan.tpm.extra.STOCK", stockInfo);
            getActivity().startActivity(intent);
        }

        private void onMinuteData(StockQuote quote) {
            // onSuccess forwards minute quotes only to the panel matching currentCategory.
            if (adapter != null) {
                adapter.updateQuote(quote);
            }
        }

        /**
         * Keeps the response for openStockPageWithList, then fills each record's name and market
         * from the local trade store; records whose code the store does not know keep their server
         * values.
         */
        private void onStockList(UserStockListResponse listResponse) {
            userStockList = listResponse;

            if (!AppUtil.isEmpty(userStockList.records)) {
                for (UserStockListResponse.UserStockItem stock : userStockList.records) {
                    StockInfo info = App.getTradeStore().findStock(stock.stock_code);
                    if (info != null) {
                        stock.stock_name = info.getStockName();
                        stock.shsz = info.getMarket();
                    }
                }
            }

            // The records are set even when empty, so the adapter and the empty note reflect the
            // latest response.
            adapter.setItems(userStockList.records);
            updateEmptyState();
        }

        private void openStockPageWithList(UserStockListResponse stockList,
                                           String stockCode) {
            StockInfo stockInfo = App.getTradeStore().findStock(stockCode);

            Intent intent = new Intent(getActivity(), StockCooperationActivity.class);
            intent.putExtra("com.renvevan.tpm.extra.TYPE", 3);
            intent.putExtra("com.renvevan.tpm.extra.STOCK", stockInfo);
            intent.putExtra("com.renvevan.tpm.extra.STOCK_LIST", stockList);
            getActivity().startActivity(intent);
        }

        /**
         * Browse never loads from the server, and populated panels skip the loading step; in every
         * case the refresher starts, and its onCount issues the actual list request.
         */
        private void refreshIfEmpty() {
            if (currentCategory != 3 && adapter.getCount() == 0) {
                beginLoading(ApiAction.GET_USER_STOCK_LIST);
            }
            refresher.start();
        }

        private void hidePanel() {
            listView.setVisibility(View.GONE);
        }

        /**
         * Called for the server-backed panels whenever another category is selected or the view
         * hides; it stops polling and calls reset on the adapter.
         */
        private void pausePanel() {
            refresher.stop();
            adapter.reset();
        }

        /**
         * All panels share one empty note view, so whichever panel calls this last decides whether
         * it is visible.
         */
        private void updateEmptyState() {
            if (adapter.getCount() == 0) {
                listView.setVisibility(View.GONE);
                emptyNoteView.setVisibility(View.VISIBLE);
            }
            else {
                listView.setVisibility(View.VISIBLE);
                emptyNoteView.setVisibility(View.GONE);
            }
        }

        /**
         * Collects up to ten codes starting one row before the first visible position, clamped to
         * the adapter size. Example: first visible 5 gives rows 4 to 13; first visible 0 gives a
         * start of -1, clamped to 0, and an upper bound of 9, so rows 0 to 8.
         */
        private List<String> visibleStockCodes() {
            List<String> codes = new ArrayList<String>();
            if (adapter != null) {
                int firstVisible = listView.getFirstVisiblePosition() - 1;
                for (int i = Math.max(0, firstVisible); i < Math.min(firstVisible + 10, adapter.getCount()); i++) {
                    codes.add(((KeyedMode) adapter.getItems().get(i)).getKey());
                }
            }
            return codes;
        }

        /**
         * Branches on currentCategory, not on this panel's index, so the active category decides
         * what reloads. Browse has no server list and only refreshes minute quotes for its visible
         * codes.
         */
        @Override
        public void onCount(int value) {
            if (currentCategory == 0) {
                loadUserStocks(1);
            }
            else if (currentCategory == 1) {
                loadUserStocks(3);
            }
            else if (currentCategory == 2) {
                loadUserStocks(2);
            }
            else {
                subscribeCurrentStocks();
            }
        }
    }

    /**
     * The default category selection and the tips request run inside the isEnabled() block, which
     * ends with disable(); the refresh of the current panel below runs on every show.
     */
    @Override
    public void showView() {
        super.showView();

        if (isEnabled()) {
            // This shows the stored panel; the browse panel fills its items from the stored browse
            // list inside showPanel.
            setCategory(-1);

            requestTips();

            disable();
        }

        if (currentCategory != -1) {
            listPanels[currentCategory].refreshIfEmpty();
        }
    }

    /**
     * Each tick of the fragment-level counter re-requests the three index quotes.
     */
    @Override
    public void onCount(int value) {
        super.onCount(value);
        requestIndexes();
    }

    /**
     * Stops panel polling while the fragment is hidden; showView restarts the current panel
     * through refreshIfEmpty.
     */
    @Override
    public void hideView() {
        super.hideView();
        listPanels[0].pausePanel();
        listPanels[1].pausePanel();
        listPanels[2].pausePanel();
    }

    /**
     * Category entries set the category first and then select the panel; browse only calls
     * setCategory because its rows come from local storage in showPanel.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_category) {
            showCategoryPopup();
        }
        else if (view.getId() == R.id.tv_buy_on_point) {
            requestRankList();
        }
        else if (view.getId() == R.id.view_close) {
            dismissCategoryPopup();
        }
        else if (view.getId() == R.id.view_category_buying) {
            setCategory(0);
            selectPanel(0);
            dismissCategoryPopup();
        }
        else if (view.getId() == R.id.view_category_buy_on_point) {
            setCategory(1);
            selectPanel(1);
            dismissCategoryPopup();
        }
        else if (view.getId() == R.id.view_category_hot_stock_rank) {
            setCategory(2);
            selectPanel(2);
            dismissCategoryPopup();
        }
        else if (view.getId() == R.id.view_category_browse) {
            setCategory(3);
            dismissCategoryPopup();
        }
        else if (view.getId() == R.id.iv_bottom_tips_close) {
            bottomTipsView.setVisibility(View.GONE);
            // Clearing the flag makes later tip responses keep the bar hidden (see the isTipsBarAllowed
            // check in onSuccess).
            interfacePrefs.setTipsBarAllowed(false);
        }
    }


    // --- 牛票推荐 ---

    private void requestRankList() {
        // beginLoading is tagged with the same action the response comes back on.
        beginLoading(ApiAction.GET_RANK_LIST);
        RankListResponse.queryRankList(this);
    }

    /**
     * Builds a fresh dialog for each response; only the close icon dismisses it, since back
     * presses and outside taps are disabled.
     */
    private void showRankDialog(RankListResponse rankListResponse) {
        final Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
        dialog.setContentView(R.layout.dialog_buy_on_point);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        CListView listView = (CListView) dialog.findViewById(R.id.list_view);
        listView.setMoreEnable(false);
        listView.setRefreshEnable(false);

        RankAdapter adapter = new RankAdapter(getActivity());
        adapter.setItems(rankListResponse.records);
        listView.setAdapter(adapter);

        View view = dialog.findViewById(R.id.iv_close);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    // --- 底部Tip消息 ---

    private void requestTips() {
        // Both endpoints answer into the same onSuccess branch, which casts either response to
        // AdLayerInfoResponse.
        if (appConfig.isLoggedIn()) {
            AdLayerInfoResponse.queryAdLayerInfo(this, IMode.RETURN_TYPE_IGNORE);
        }
        else {
            AdLayerInfoWithoutUidResponse.queryAdLayerInfoWithoutUid(this);
        }
    }

    /**
     * Makes the characters from start_index up to, but not including, stop_index clickable; for
     * example, 2 and 6 link characters 2 to 5. Both indexes must lie within msg, or setSpan
     * throws. When stop_index is not greater than start_index, the plain message is shown.
     */
    private void showTips(AdLayerInfoResponse tips) {
        if (tips.stop_index > tips.start_index) {
            SpannableString spannableString = new SpannableString(tips.msg);
            spannableString.setSpan(tipsSpan, tips.start_index, tips.stop_index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            bottomTipsText.setText(spannableString);
        }
        else {
            bottomTipsText.setText(tips.msg);
        }
    }

    /**
     * Acts on the stored tipsInfo: link type 2 requests tip details with tipsnum, type 4 opens
     * registration, and any other type or a null tipsInfo does nothing.
     */
    class TipsLinkSpan extends ClickableSpan {

        private TipsLinkSpan() {}

        @Override
        public void onClick(View widget) {
            if (tipsInfo != null) {
                if (tipsInfo.linktype == 2) {
                    beginLoading(ApiAction.GET_NEW_TIPS_INFO);
                    TipsInfoMode.TipsRequest request = new TipsInfoMode.TipsRequest();
                    request.type = tipsInfo.tipsnum;
                    TipsInfoMode.requestTipsInfo(request, StockFragment.this);
                }
                else if (tipsInfo.linktype == 4) {
                    Intent intent = new Intent(getActivity(), RegisterActivity.class);
                    intent.putExtra("com.renvevan.tpm.extra.ACTIVITY_FROM", 5);
                    getActivity().startActivity(intent);
                }
            }
        }

        /**
         * Setting only the color without calling super drops the default link underline.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ColorUtils.blueColor);
        }
    }

    /**
     * Dispatches each response by action; user stock lists also dispatch on id, mapping 1 to panel
     * 0, 2 to panel 2 and 3 to panel 1, then request minute quotes for the rows now visible.
     */
    @Override
    public void onSuccess(ApiAction action, BaseMode mode, int id) {
        super.onSuccess(action, mode, id);

        if (action == ApiAction.GET_HQ_LIST) {
            bindIndexes((QuoteList) mode);
        }
        else if (action == ApiAction.GET_HANDICAP) {
            HandicapResult result = (HandicapResult) mode;
            bindQuote(szzsCurrPrice, szzsDiff, szzsDiffRatio, result.New, result.YClose);
        }
        else if (action == ApiAction.GET_RANK_LIST) {
            RankListResponse rankList = (RankListResponse) mode;
            if (!AppUtil.isEmpty(rankList.records)) {
                showRankDialog(rankList);
            }
        }
        else if (action == ApiAction.GET_USER_STOCK_LIST) {
            UserStockListResponse listResponse = (UserStockListResponse) mode;
            if (id == 1) {
                listPanels[0].onStockList(listResponse);
                subscribeCurrentStocks();
            }
            else if (id == 2) {
                listPanels[2].onStockList(listResponse);
                subscribeCurrentStocks();
            }
            else if (id == 3) {
                listPanels[1].onStockList(listResponse);
                subscribeCurrentStocks();
            }
        }
        else if (action == ApiAction.GET_MINUTE) {
            StockQuote minuteData = (StockQuote) mode;
            // Minute data goes only to the current panel; before any category is chosen it is
            // dropped.
            if (currentCategory != -1) {
                listPanels[currentCategory].onMinuteData(minuteData);
            }
        }
        else if (action == ApiAction.GET_AD_LAYER_INFO
                || action == ApiAction.GET_AD_LAYER_INFO_WITHOUT_UID) {
            tipsInfo = (AdLayerInfoResponse) mode;
            // Shows the bar only when state is 1 and the user has not closed it; otherwise it is
            // hidden.
            if (1 == tipsInfo.state && interfacePrefs.isTipsBarAllowed()) {
                bottomTipsView.setVisibility(View.VISIBLE);
                showTips(tipsInfo);
            }
            else {
                bottomTipsView.setVisibility(View.GONE);
            }
        }
        else if (action == ApiAction.GET_NEW_TIPS_INFO) {
            TipsInfoMode info = (TipsInfoMode) mode;
            UiHelper.showTipsInfo(getActivity(), info);
        }
    }

    /**
     * Requests minute data for each visible code of the current panel; the GET_MINUTE branch of
     * onSuccess hands the resulting quotes to that panel's adapter.
     */
    private void subscribeCurrentStocks() {
        if (currentCategory != -1) {
            List<String> stockCodes = listPanels[currentCategory].visibleStockCodes();
            for (String code : stockCodes) {
                QuotePool.getInstance().requestMinute(code, this);
            }
        }
    }

    /**
     * On a failed list load, the matching panel re-evaluates its empty state with the rows it
     * already has, using the same id mapping as onSuccess; a failed tips request hides the bar.
     * The base class still handles the error, and its result is returned.
     */
    @Override
    public int handleError(ApiAction action, int errorCode, String message, int id) {
        if (action == ApiAction.GET_USER_STOCK_LIST) {
            if (id == 1) {
                listPanels[0].updateEmptyState();
            }
            else if (id == 2) {
                listPanels[2].updateEmptyState();
            }
            else if (id == 3) {
                listPanels[1].updateEmptyState();
            }
        }
        else if (action == ApiAction.GET_AD_LAYER_INFO
                || action == ApiAction.GET_AD_LAYER_INFO_WITHOUT_UID) {
            bottomTipsView.setVisibility(View.GONE);
        }

        return super.handleError(action, errorCode, message, id);
    }

    /**
     * Anchor for the category popup and the top edge used for its height.
     */
    private View quoteView;

    private TextView categoryView;
    private TextView hotStockRankView;
    private TextView buyOnPointView;
    private CEmptyNoteView emptyNoteView;

    // --- 底部Tips ---
    private View bottomTipsView;
    private TextView bottomTipsText;
    private ImageView bottomTipsCloseView;
    /**
     * The last tips response, read by TipsLinkSpan on click; it stays null until the first
     * response arrives.
     */
    private AdLayerInfoResponse tipsInfo;
}
