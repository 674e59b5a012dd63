/*
 * Shows a stock's cooperation page and lets the user cycle through a list of stocks with the
 * title-bar arrows. The TYPE extra picks the list: 1 uses none, 2 the browsed stocks held in
 * InterfacePrefs, 3 the STOCK_LIST extra resolved through the trade store. initPages builds one
 * StockCooperationFragment per listed stock when the starting stock is in the list, otherwise a
 * single page with the arrows hidden. Arrow clicks wrap the index, save the stock as browsed and
 * slide pages in and out, while work-day data is fetched once per date and cached for the pages.
 */
package com.renvevan.tpm.activity.trade;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevan.tpm.App;
import com.renvevan.tpm.R;
import com.renvevan.tpm.activity.SuperActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiAction;
import unnamed.AppUtil;
import unnamed.BaseMode;
import unnamed.DateUtil;
import unnamed.InterfacePrefs;
import unnamed.StockCooperationFragment;
import unnamed.StockInfo;
import unnamed.UiHelper;
import unnamed.UserStockListResponse;
import unnamed.WorkDayCheck;

public class StockCooperationActivity extends SuperActivity implements View.OnClickListener {

    /**
     * Time of the last accepted arrow click on the elapsedRealtime clock; both arrows share it, so
     * any two accepted clicks are more than 600 ms apart.
     */
    private long lastClickTime;
    private ViewGroup stockContainer;
    private StockInfo stock;
    private int stockType;
    private TextView stockNameView;
    private TextView stockCodeView;
    private ImageView leftArrow;
    private ImageView rightArrow;
    /**
     * View of the page just slid out; it is removed when its exit animation ends, or at the start
     * of the next switch if that comes first.
     */
    private View outgoingView;
    private Animation slideInFromRight;
    private Animation slideOutToLeft;
    private Animation slideInFromLeft;
    private Animation slideOutToRight;
    /**
     * Attached only to the two exit animations in onCreate, so the removal happens when the
     * outgoing view finishes sliding.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (outgoingView != null) {
                stockContainer.removeView(outgoingView);
            }
        }
    };

    private InterfacePrefs interfacePrefs = userSession.getInterfacePrefs();
    private List<StockInfo> stockList = new ArrayList<StockInfo>();

    /**
     * Index of the shown stock in stockList and pages; it stays -1 when the list is empty or lacks
     * the starting stock, and then only currentPage exists.
     */
    private int currentIndex = -1;
    private List<StockCooperationFragment> pages = new ArrayList<StockCooperationFragment>();
    private StockCooperationFragment currentPage;

    /**
     * Needs pages built and currentIndex already moved to the new page. A view left from an
     * earlier switch whose animation has not ended is removed first, so the container holds at
     * most the outgoing and incoming views.
     */
    private void switchPage(Animation enterAnim, Animation exitAnim) {
        showStockTitle();
        if (outgoingView != null) {
            stockContainer.removeView(outgoingView);
        }

        currentPage.hideView();
        outgoingView = currentPage.getView(stockContainer);
        StockCooperationFragment page = pages.get(currentIndex);
        View incomingView = page.getView(stockContainer);
        stockContainer.addView(incomingView);
        outgoingView.startAnimation(exitAnim);
        incomingView.startAnimation(enterAnim);
        currentPage = page;
        currentPage.showView();
    }

    private void initViews() {
        findViewById(R.id.title_bar_left).setOnClickListener(this);
        stockNameView = (TextView) findViewById(R.id.tv_title_bar_stock_name);
        stockCodeView = (TextView) findViewById(R.id.tv_title_bar_stock_code);
        Typeface typeface = UiHelper.getTypeface();
        if (typeface != null) {
            stockCodeView.setTypeface(typeface);
        }
        showStockTitle();

        leftArrow = (ImageView) findViewById(R.id.iv_title_bar_arrow_left);
        leftArrow.setOnClickListener(this);
        rightArrow = (ImageView) findViewById(R.id.iv_title_bar_arrow_right);
        rightArrow.setOnClickListener(this);
        stockContainer = (ViewGroup) findViewById(R.id.view_stock_cooperation);
        // Other stockType values skip initPages and leave currentPage null.
        if (stockType == 1) {
            initPages();
        } else if (stockType == 2) {
            stockList.addAll(interfacePrefs.getBrowseStock().getStockList());
            initPages();
        } else if (stockType == 3) {
            UserStockListResponse stockListFetched = (UserStockListResponse) getIntent().getSerializableExtra("com.renvevan.tpm.extra.STOCK_LIST");
            if (stockListFetched != null && !AppUtil.isEmpty(stockListFetched.records)) {
                for (UserStockListResponse.UserStockItem userStockItem : stockListFetched.records) {
                    // Each record's key is looked up in the trade store, keeping the order of the
                    // records.
                    stockList.add(App.getTradeStore().findStock(userStockItem.getKey()));
                }
            }
            initPages();
        }
    }

    /**
     * Work-day result for lastDate; null while a query for a new date is outstanding.
     */
    private WorkDayCheck workDayInfo;
    private String lastDate;

    private void queryWorkDay(String date) {
        WorkDayCheck.request(date, this);
    }

    @Override
    public void onRequestSuccess(ApiAction action, BaseMode mode, int type) {
        super.onRequestSuccess(action, mode, type);
        // The result goes to whichever page is current when the response arrives, which need not
        // be the page that asked.
        if (action == ApiAction.IS_WORK_DAY) {
            workDayInfo = (WorkDayCheck) mode;
            if (currentPage != null) {
                currentPage.updateMarketStatus(workDayInfo);
            }
        }
    }

    private void showStockTitle() {
        stockNameView.setText(stock.getStockName());
        stockCodeView.setText(AppUtil.formatStockCode(stock.getStockCode(), stock.getMarket()));
    }

    private void initPages() {
        if (stockList.size() > 0) {
            for (int index = 0; index < stockList.size(); index++) {
                // Stocks are matched by stock code only, and the first match wins.
                if (stock.getStockCode().equals(stockList.get(index).getStockCode())) {
                    currentIndex = index;
                    break;
                }
            }
            if (currentIndex >= 0) {
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.VISIBLE);
                for (int i = 0; i < stockList.size(); i++) {
                    StockCooperationFragment pageView = new StockCooperationFragment(this, stockList.get(i));
                    pages.add(pageView);
                }
                currentPage = pages.get(currentIndex);
            } else {
                leftArrow.setVisibility(View.GONE);
                rightArrow.setVisibility(View.GONE);
                StockCooperationFragment pageView = new StockCooperationFragment(this, stock);
                currentPage = pageView;
            }
        } else {
            leftArrow.setVisibility(View.GONE);
            rightArrow.setVisibility(View.GONE);
            StockCooperationFragment page = new StockCooperationFragment(this, stock);
            currentPage = page;
        }
        // Only the current page's view is added here; the other pages add their views when
        // switched to.
        stockContainer.addView(currentPage.getView(stockContainer));
        currentPage.enable();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_left) {
            onBackPressed();
        } else if (v.getId() == R.id.iv_title_bar_arrow_left) {
            // Clicks within 600 ms of the last accepted one are dropped, counting clicks on either
            // arrow.
            if (SystemClock.elapsedRealtime() - lastClickTime <= 600L) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            if (stockList.size() > 1) { // 多只股票时才切换
                showPrevPage();
            }
        } else if (v.getId() == R.id.iv_title_bar_arrow_right) {
            if (SystemClock.elapsedRealtime() - lastClickTime <= 600L) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            if (stockList.size() > 1) { // 多只股票时才切换
                showNextPage();
            }
        }
    }

    private void showPrevPage() {
        // Example with three stocks: from index 0 the index becomes -1 and wraps to 2.
        currentIndex--;
        if (currentIndex == -1) {
            currentIndex = stockList.size() - 1;
        }
        stock = stockList.get(currentIndex);
        // The new stock is saved as browsed before the switch, as onCreate does for the starting
        // stock.
        interfacePrefs.saveBrowseStock(stock.getStockCode());
        switchPage(slideInFromLeft, slideOutToRight);
    }

    private void showNextPage() {
        // Example with three stocks: from index 2 the index becomes 3 and wraps to 0.
        currentIndex++;
        if (currentIndex == stockList.size()) {
            currentIndex = 0;
        }
        stock = stockList.get(currentIndex);
        interfacePrefs.saveBrowseStock(stock.getStockCode());
        switchPage(slideInFromRight, slideOutToLeft);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stock = (StockInfo) getIntent().getSerializableExtra("com.renvevan.tpm.extra.STOCK");
        stockType = getIntent().getIntExtra("com.renvevan.tpm.extra.TYPE", 1);
        setContentView(R.layout.activity_stock_cooperation);
        initViews();

        // The animations are loaded after initViews; only arrow clicks use them, and those come
        // later.
        slideInFromRight = AnimationUtils.loadAnimation(this, R.anim.anim_fragment_in_from_right);
        slideOutToLeft = AnimationUtils.loadAnimation(this, R.anim.anim_fragment_out_to_left);
        slideOutToLeft.setAnimationListener(animationListener);

        slideInFromLeft = AnimationUtils.loadAnimation(this, R.anim.anim_fragment_in_from_left);
        slideOutToRight = AnimationUtils.loadAnimation(this, R.anim.anim_fragment_out_to_right);
        slideOutToRight.setAnimationListener(animationListener);
        interfacePrefs.saveBrowseStock(stock.getStockCode());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The current page is hidden and shown in step with the activity's pause and resume.
        currentPage.hideView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentPage.showView();
    }

    /**
     * Called by a page with a timestamp. If its yyyyMMdd date equals the cached date and a result
     * is held, the page is updated at once; otherwise the cache is cleared and that day queried,
     * and onRequestSuccess updates the current page when the answer comes. Example: two calls on
     * one day, the second after the response, send only one query.
     */
    public void applyWorkDay(StockCooperationFragment target, long timestamp) {
        String date = DateUtil.formatTime(timestamp, "yyyyMMdd");
        if (date.equals(lastDate) && workDayInfo != null) {
            target.updateMarketStatus(workDayInfo);
        } else {
            lastDate = date;
            workDayInfo = null;
            queryWorkDay(date);
        }
    }

}
