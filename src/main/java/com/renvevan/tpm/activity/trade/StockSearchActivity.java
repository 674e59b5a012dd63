/*
 * Lets the user search stocks with an on-screen keyboard and pick one from the live results or
 * from stored search history. Each keyboard edit goes to onTextChanged. It mirrors the text into
 * searchInput, queries the trade store and shows either the history list, the result list, the
 * no-result view or nothing. Picking a result opens StockCooperationActivity and records the
 * stock's code in the history, which is saved through InterfacePrefs. onResume replays the current
 * text so the keyboard and panels agree.
 */
package com.renvevan.tpm.activity.trade;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevan.tpm.App;
import com.renvevan.tpm.R;
import com.renvevan.tpm.activity.SuperActivity;
import com.renvevan.tpm.ui.CListView;
import com.renvevan.tpm.ui.KeyboardView;

import java.util.List;

import unnamed.AppUtil;
import unnamed.BaseListAdapter;
import unnamed.InterfacePrefs;
import unnamed.StockHistory;
import unnamed.StockInfo;
import unnamed.StockSearchAdapter;
import unnamed.StringUtils;

public class StockSearchActivity extends SuperActivity implements View.OnClickListener, KeyboardView.OnKeyboardListener {
    /**
     * Set during construction from the inherited session, so it exists before onCreate. It loads
     * the history here and saves it after each change.
     */
    private InterfacePrefs searchStore = userSession.getInterfacePrefs();
    private TextView searchInput;
    private ImageView cleanButton;
    private CListView searchResultList;
    private View noResultView;
    private CListView historyList;
    private StockSearchAdapter resultAdapter;
    private StockSearchAdapter historyAdapter;
    /**
     * Loaded once in onCreate. Its stock list is given to the history adapter and is also what
     * HistoryItemListener indexes into, so tapped positions must line up with it.
     */
    private StockHistory history;
    private View titleView;
    private TextView titleText;
    private KeyboardView keyboard;

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        getTitleBar().setTitle(R.string.stock_search_title);
        getTitleBar().showLeftBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_search);

        findViewById(R.id.view_stock_search).setOnClickListener(this);
        searchInput = (TextView) findViewById(R.id.tv_stock_search);

        cleanButton = (ImageView) findViewById(R.id.iv_clean);
        cleanButton.setOnClickListener(this);

        titleView = findViewById(R.id.view_stock_search_title);
        titleText = (TextView) findViewById(R.id.tv_stock_search_title);

        searchResultList = (CListView) findViewById(R.id.list_view_stock_search);
        // Paging and pull-to-refresh are off because findStocks returns its results in one
        // synchronous call.
        searchResultList.setMoreEnable(false);
        searchResultList.setRefreshEnable(false);
        resultAdapter = new StockSearchAdapter(this);
        searchResultList.setAdapter(resultAdapter);
        resultAdapter.setListener(new SearchResultItemListener());

        noResultView = findViewById(R.id.view_no_result);

        historyList = (CListView) findViewById(R.id.list_view_search_history);
        historyList.setMoreEnable(false);
        historyList.setRefreshEnable(false);
        historyAdapter = new StockSearchAdapter(this);
        historyList.setAdapter(historyAdapter);

        // The stored history is read once here. The blank-input branch of onTextChanged rereads
        // the store only to count entries.
        history = searchStore.getSearchStock();
        historyAdapter.setItems(history.getStockList());
        historyAdapter.setListener(new HistoryItemListener());

        // Inflating with attachToRoot false leaves the attaching to addFooterView. The footer
        // carries the clear-history control handled in onClick.
        View foot = LayoutInflater.from(this).inflate(R.layout.list_foot_stock_search_history, historyList, false);
        historyList.addFooterView(foot);
        foot.findViewById(R.id.tv_clear_history).setOnClickListener(this);

        keyboard = (KeyboardView) findViewById(R.id.view_keyboard);
        keyboard.setOnKeyboardListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Pushes the shown text into the keyboard buffer and through onTextChanged. After
        // returning from a stock page, the same query is searched again and the panels are
        // rebuilt.
        keyboard.setText(searchInput.getText().toString());
        onTextChanged(searchInput.getText().toString());
    }

    @Override
    public void onTextChanged(String text) {
        searchInput.setText(text);

        if (StringUtils.isBlank(text)) {
            cleanButton.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the list's layout space while it is hidden.
            searchResultList.setVisibility(View.INVISIBLE);
            noResultView.setVisibility(View.INVISIBLE);

            // Counts the stored copy rather than the history field. A count of zero hides both the
            // title and the list.
            if (searchStore.getSearchStock().getStockCount() > 0) {
                titleView.setVisibility(View.VISIBLE);
                titleText.setText(R.string.stock_search_title_search_history);
                historyList.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
                historyList.setVisibility(View.GONE);
            }
        } else {
            cleanButton.setVisibility(View.VISIBLE);
            // A lookup runs on every keystroke, so typing two characters runs two searches and
            // refills the adapter twice.
            List<StockInfo> newList = App.getTradeStore().findStocks(text);

            resultAdapter.setItems(newList);
            resultAdapter.notifyDataSetChanged();

            // An empty result list switches to the no-result view and drops the title.
            if (AppUtil.isEmpty(newList)) {
                titleView.setVisibility(View.GONE);
                searchResultList.setVisibility(View.INVISIBLE);
                noResultView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleText.setText(R.string.stock_search_title_search_result);
                searchResultList.setVisibility(View.VISIBLE);
                noResultView.setVisibility(View.INVISIBLE);
            }

            // History stays hidden whenever there is query text, whatever the result count.
            historyList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_stock_search) {
            showKeyboard();

        } else if (v.getId() == R.id.iv_clean) {
            // Clears both the keyboard buffer and the shown text, so the next key press starts a
            // new query.
            keyboard.setText("");
            onTextChanged("");

        } else if (v.getId() == R.id.tv_cancel) {
            finish();

        } else if (v.getId() == R.id.tv_clear_history) {
            // Clears the history in memory, saves the empty history and refreshes the adapter. It
            // then redraws as for blank input, which hides the history title and list because the
            // stored count is now zero.
            history.clear();
            searchStore.saveSearchStock(history);
            historyAdapter.notifyDataSetChanged();
            onTextChanged("");
        }
    }

    private void showKeyboard() {
        keyboard.setVisibility(View.VISIBLE);
    }

    @Override
    public void onKeyboardFinish(View view) {
        keyboard.setVisibility(View.GONE);
    }

    class SearchResultItemListener implements BaseListAdapter.OnPositionClickListener {
        private SearchResultItemListener() {}

        @Override
        public void onItemClick(int position) {
            // The position indexes the result adapter's current items, which are the last query's
            // results.
            StockInfo item = resultAdapter.getItems().get(position);
            openCooperation(item);
            // Only the stock code is recorded, after the next screen has been started. The history
            // is saved at once so it outlasts this screen.
            history.addRecent(item.getStockCode());
            searchStore.saveSearchStock(history);
            historyAdapter.notifyDataSetChanged();
        }
    }

    class HistoryItemListener implements BaseListAdapter.OnPositionClickListener {
        private HistoryItemListener() {}

        @Override
        public void onItemClick(int position) {
            // Reads from the same history list that was given to the history adapter, so the
            // position matches the tapped row.
            StockInfo item = history.getStockList().get(position);
            openCooperation(item);
        }
    }

    private void openCooperation(StockInfo item) {
        Intent intent = new Intent(this, StockCooperationActivity.class);
        // Both entry points send type 1. The StockInfo object travels as an extra, so it must be
        // Serializable or Parcelable.
        intent.putExtra("com.renvevan.tpm.extra.TYPE", 1);
        intent.putExtra("com.renvevan.tpm.extra.STOCK", item);
        startActivity(intent);
    }
}
