/*
 * Compound view that shows one of five charts for a stock, picked by the title strip. showChart
 * sets which views are visible, requestChart sends the request for the chart chosen, and onResult
 * hands each reply to the chart it belongs to. stockCode must be set before onResume, because
 * requestChart sends whatever code is held. onResume and onPause open and close the window in
 * which setData triggers requests and the minute chart pulses, and onStartXChanged keeps all
 * strips on one horizontal scroll offset.
 */
package com.renvevan.tpm.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvevan.tpm.R;
import com.renvevan.tpm.ui.chart.KLineChart;
import com.renvevan.tpm.ui.chart.KLineMinuteChart;
import com.renvevan.tpm.ui.chart.KLineMinuteTimeChart;
import com.renvevan.tpm.ui.chart.KLineVolumeChart;
import com.renvevan.tpm.ui.chart.ScrollKLineChart;

import java.util.Arrays;

import unnamed.ApiAction;
import unnamed.BaseMode;
import unnamed.HandicapResult;
import unnamed.HeadAdapter;
import unnamed.Kline15kInfo;
import unnamed.Kline30kInfo;
import unnamed.Kline5kInfo;
import unnamed.KlineInfo;
import unnamed.NetworkProxy;
import unnamed.QuotePool;
import unnamed.ResultCode;
import unnamed.StockQuote;

/**
 * 个股行情图：分时图、日K和5/15/30分钟K线，由标题条切换。
 * The chart shown is requested on onResume, on a switch, and again with every quote passed to
 * setData, until onPause.
 */
public class CProductMainHqChart extends LinearLayout implements NetworkProxy.Listener,
        CViewPagerTitle.OnTitleClickListener, ScrollKLineChart.OnChartTransferListener {

    /**
     * Title positions, in the order of R.array.hq_chart_titles.
     */
    private static final int CHART_MINUTE = 0;
    private static final int CHART_DAY_K = 1;
    private static final int CHART_5K = 2;
    private static final int CHART_15K = 3;
    private static final int CHART_30K = 4;

    private CProductMinuteChart minuteChart;

    private View klineContainer;
    private KLineChart dayKLineChart;
    private KLineVolumeChart dayVolumeChart;
    private View rangeView;
    private TextView rangeStartText;
    private TextView rangeEndText;

    private KLineMinuteChart minuteKLineChart;
    private KLineVolumeChart minuteVolumeChart;
    private KLineMinuteTimeChart minuteTimeChart;

    private String stockCode;
    /**
     * Index of the selected title; it starts on the minute chart, which matches the showChart call
     * at the end of the constructor.
     */
    private int chartType = CHART_MINUTE;
    /**
     * True between onResume and onPause; requests from setData and title switches, and the minute
     * chart pulse, start only while it is true.
     */
    private boolean resumed;

    public CProductMainHqChart(Context context) {
        this(context, null);
    }

    public CProductMainHqChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CProductMainHqChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_product_main_hq_chart, this);

        CViewPagerTitle titleView = (CViewPagerTitle) findViewById(R.id.view_hq_chart_title);
        minuteChart = (CProductMinuteChart) findViewById(R.id.view_hq_minute_chart);

        // Hidden charts stay INVISIBLE, not GONE, so they keep their size for the positions
        // computed when data arrives.
        klineContainer = findViewById(R.id.container_hq_kline);
        dayKLineChart = (KLineChart) findViewById(R.id.hq_kline_chart);
        dayVolumeChart = (KLineVolumeChart) findViewById(R.id.hq_kline_volume_chart);
        rangeView = findViewById(R.id.view_hq_kline_range);
        rangeStartText = (TextView) findViewById(R.id.tv_hq_kline_start);
        rangeEndText = (TextView) findViewById(R.id.tv_hq_kline_end);
        minuteKLineChart = (KLineMinuteChart) findViewById(R.id.hq_kline_minute_chart);
        minuteVolumeChart = (KLineVolumeChart) findViewById(R.id.hq_kline_minute_volume_chart);
        minuteTimeChart = (KLineMinuteTimeChart) findViewById(R.id.hq_kline_minute_time_chart);

        dayVolumeChart.setDayKLine(true);
        minuteVolumeChart.setDayKLine(false);

        // Both price charts send their scroll offset and their date range to this view.
        dayKLineChart.setOnChartTransferListener(this);
        minuteKLineChart.setOnChartTransferListener(this);
        // The volume bars carry no date labels, so they only pass on their scroll offset.
        ScrollKLineChart.OnChartTransferListener volumeListener = new ScrollKLineChart.OnChartTransferListener() {
            @Override
            public void onStartXChanged(float startX) {
                CProductMainHqChart.this.onStartXChanged(startX);
            }

            @Override
            public void onRangeChanged(String startLabel, String endLabel) {
            }
        };
        dayVolumeChart.setOnChartTransferListener(volumeListener);
        minuteVolumeChart.setOnChartTransferListener(volumeListener);

        HeadAdapter adapter = new HeadAdapter(context);
        adapter.setItems(Arrays.asList(getResources().getStringArray(R.array.hq_chart_titles)));
        titleView.setAdapter(adapter);
        titleView.setOnTitleClickListener(this);

        showChart();
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    /**
     * Called with every good quote of the stock; refreshes the chart shown.
     */
    public void setData(HandicapResult quote) {
        // The quote itself is not read; each call only triggers a new request for the chart shown,
        // so the chart refreshes as often as quotes arrive.
        if (resumed) {
            requestChart();
        }
    }

    public void onResume() {
        resumed = true;
        requestChart();
    }

    public void onPause() {
        resumed = false;
        // Stops the pulse while paused; replies already on their way can still arrive and update
        // the charts.
        minuteChart.stopPulse();
    }

    @Override
    public void onTitleClick(int position) {
        // Tapping the title already shown sends no new request.
        if (position == chartType) {
            return;
        }
        chartType = position;
        // For example, going from the minute chart (0) to 5K (2) makes the minute chart and the
        // day set INVISIBLE and the K-line container and the three minute K-line strips VISIBLE,
        // stops the pulse and sends a 5K request.
        showChart();
        if (resumed) {
            requestChart();
        }
    }

    private void showChart() {
        boolean minute = chartType == CHART_MINUTE;
        boolean dayK = chartType == CHART_DAY_K;
        minuteChart.setVisibility(minute ? VISIBLE : INVISIBLE);
        klineContainer.setVisibility(minute ? INVISIBLE : VISIBLE);
        // Inside the K-line container the day set and the 5/15/30 minute set take turns, so
        // exactly one set is visible whenever the container is.
        dayKLineChart.setVisibility(dayK ? VISIBLE : INVISIBLE);
        dayVolumeChart.setVisibility(dayK ? VISIBLE : INVISIBLE);
        rangeView.setVisibility(dayK ? VISIBLE : INVISIBLE);
        minuteKLineChart.setVisibility(dayK ? INVISIBLE : VISIBLE);
        minuteVolumeChart.setVisibility(dayK ? INVISIBLE : VISIBLE);
        minuteTimeChart.setVisibility(dayK ? INVISIBLE : VISIBLE);
        if (!minute) {
            // The pulse runs only while the minute chart is shown, so leaving it stops the pulse
            // right away.
            minuteChart.stopPulse();
        }
    }

    private void requestChart() {
        switch (chartType) {
        case CHART_MINUTE:
            // Minute data goes through QuotePool, while each K-line kind has its own request call;
            // all replies come back to onResult.
            QuotePool.getInstance().requestMinute(stockCode, this);
            break;
        case CHART_DAY_K:
            // Type 2 asks for 119 days.
            KlineInfo.requestKline(stockCode, this, 2);
            break;
        case CHART_5K:
            Kline5kInfo.requestKline5k(stockCode, this);
            break;
        case CHART_15K:
            Kline15kInfo.requestKline15k(stockCode, this);
            break;
        case CHART_30K:
            Kline30kInfo.requestKline30k(stockCode, this);
            break;
        }
    }

    /**
     * A reply for another chart kind than the one now shown is dropped.
     */
    @Override
    public void onResult(ApiAction action, BaseMode response, int code) {
        if (response == null || response.error_code != ResultCode.SUCCESS.getCode()) {
            return;
        }
        // chartType is checked again because a reply may arrive after a title switch and would
        // otherwise fill a chart of another kind. The pulse restarts only while resumed, so a
        // reply that arrives after onPause does not start it.
        if (action == ApiAction.GET_MINUTE && chartType == CHART_MINUTE) {
            minuteChart.setMinuteInfo((StockQuote) response);
            if (resumed) {
                minuteChart.startPulse();
            }
        } else if (action == ApiAction.GET_K && chartType == CHART_DAY_K) {
            dayKLineChart.setKLine((KlineInfo) response);
            dayVolumeChart.setKLine((KlineInfo) response);
        } else if ((action == ApiAction.GET_5K && chartType == CHART_5K)
                || (action == ApiAction.GET_15K && chartType == CHART_15K)
                || (action == ApiAction.GET_30K && chartType == CHART_30K)) {
            // The 5, 15 and 30 minute replies all fill the same three strips, since only one of
            // those kinds is shown at a time.
            minuteKLineChart.setKLine((KlineInfo) response);
            minuteTimeChart.setKLine((KlineInfo) response);
            minuteVolumeChart.setKLine((KlineInfo) response);
        }
    }

    @Override
    public void onStartXChanged(float startX) {
        // The offset from any strip goes to all five, hidden ones included, so the price, time and
        // volume bars stay lined up.
        dayKLineChart.setStartX(startX);
        dayVolumeChart.setStartX(startX);
        minuteKLineChart.setStartX(startX);
        minuteTimeChart.setStartX(startX);
        minuteVolumeChart.setStartX(startX);
    }

    @Override
    public void onRangeChanged(String startLabel, String endLabel) {
        // Called from every draw of the day chart, so the texts are only set when they change.
        if (startLabel != null && !startLabel.equals(rangeStartText.getText().toString())) {
            rangeStartText.setText(startLabel);
        }
        if (endLabel != null && !endLabel.equals(rangeEndText.getText().toString())) {
            rangeEndText.setText(endLabel);
        }
    }
}
