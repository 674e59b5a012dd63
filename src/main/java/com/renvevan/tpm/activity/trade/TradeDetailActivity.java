/*
 * Shows the state of one trade order and lets the user open its agreement and its buy and sell
 * deal lists. Each resume requests order details for the product id and type taken from the
 * intent. onRequestSuccess stores the response in orderDetail, and bindOrderDetail fills the
 * header and then the buy and sell rows, chosen by order state and, for selling, by clear type.
 * The two detail buttons request a deal list tagged 1 or 2, and that tag, echoed back as what,
 * picks the dialog. orderDetail is shared by the response handler, the sell-dialog check and the
 * agreement link.
 */
package com.renvevan.tpm.activity.trade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevan.tpm.R;
import com.renvevan.tpm.activity.SuperActivity;
import com.renvevan.tpm.activity.WebActivity;
import com.renvevan.tpm.ui.CListView;

import unnamed.ApiAction;
import unnamed.AppUtil;
import unnamed.BaseMode;
import unnamed.ColorUtils;
import unnamed.DateUtil;
import unnamed.DealList;
import unnamed.FundDealAdapter;
import unnamed.MoneyFormatter;
import unnamed.OrderDetails;
import unnamed.ReadMessageMode;
import unnamed.TipsDialog;
import unnamed.UiHelper;
import unnamed.UrlHelper;

public class TradeDetailActivity extends SuperActivity implements View.OnClickListener {
    /**
     * Taken from the launching intent and 0 if the extra is missing. Sent with both the details
     * and the deal-list requests.
     */
    private long productId;
    /**
     * Null when the extra is absent. Sent only with the details request.
     */
    private String productType;

    private TextView investorUidText;
    private TextView agreementText;
    private ImageView stockSubTypeIcon;
    private TextView stockNameText;
    private TextView stockAmountText;
    private TextView tradeFundText;
    private TextView profitDistributionText;
    private TextView tradeFeeText;
    private TextView buyOrderText;
    private TextView buyDealTimeText;
    private TextView buyDealFundText;
    private TextView buyDealDetailButton;
    private TextView sellOrderText;
    private TextView sellDealTimeText;
    private TextView sellDealFundText;
    private TextView sellDealDetailButton;
    private View bottomTipsView;
    private TextView bottomTipsText;

    /**
     * Null until the first details response arrives. Read by openAgreement and by the sell-deal
     * check in onRequestSuccess.
     */
    private OrderDetails orderDetail;

    /**
     * Used for both the bought and the sold fund. The amount gets thousands separators and is
     * placed into the stock_space_fee string.
     */
    private String formatYuan(float amount) {
        return getString(R.string.stock_space_fee, MoneyFormatter.formatThousands(amount));
    }

    /**
     * Placeholders use the line color and real values use the title color from setColoredText, so
     * color separates the two.
     */
    private void setDefaultValue(TextView textView) {
        textView.setText(R.string.default_value);
        textView.setTextColor(ColorUtils.lineColor);
    }

    /**
     * Any value of 0 or less counts as absent and shows the default value in the line color.
     */
    private void setTimeText(TextView textView, long time) {
        if (time > 0) {
            setColoredText(textView, DateUtil.formatMonthDayTimeSeconds(time));
        } else {
            setDefaultValue(textView);
        }
    }

    private void setColoredText(TextView textView, CharSequence text) {
        textView.setText(text);
        textView.setTextColor(ColorUtils.titleColor);
    }

    @Override
    public void onRequestSuccess(ApiAction action, BaseMode response, int what) {
        super.onRequestSuccess(action, response, what);

        if (action == ApiAction.PRODUCT_ORDER_DETAILS) {
            orderDetail = (OrderDetails) response;
            bindOrderDetail(orderDetail);

        } else if (action == ApiAction.PRODUCT_DEAL_LIST) {
            DealList dealList = (DealList) response;
            if (!AppUtil.isEmpty(dealList.records)) {
                if (what == 1) {
                    showDealDialog(dealList, R.string.trade_detail_dialog_buy_deal);

                } else if (what == 2 && orderDetail.clear_type == 1) {
                    showDealDialog(dealList, R.string.trade_detail_dialog_sell_deal);
                }
            }
        }
    }

    private void bindOrderDetail(OrderDetails response) {
        investorUidText.setText(getString(R.string.trade_detail_trade_investor_uid, response.investor_uid));
        agreementText.setText(getString(R.string.trade_detail_agreement, response.pno));

        // Only sub types 0 and 5 set an icon. Any other value leaves whatever image the view
        // already shows.
        if (response.sub_type == 0) {
            stockSubTypeIcon.setImageResource(R.drawable.icon_t1_w);
        } else if (response.sub_type == 5) {
            stockSubTypeIcon.setImageResource(R.drawable.icon_t5_w);
        }

        stockNameText.setText(response.stock_name);
        stockAmountText.setText(UiHelper.formatSpaceAmount(response.amount));
        // The fund is narrowed to int before formatting.
        tradeFundText.setText(UiHelper.formatTradeFund((int) response.fund));
        profitDistributionText.setText(response.dis_type_name);
        tradeFeeText.setText(UiHelper.formatFee(response.fee_total));

        // Every branch of both binders rewrites each view in its row, so rebinding after a resume
        // leaves no values from an earlier state.
        bindBuyStatus(response);
        bindSellStatus(response);
    }

    private void bindBuyStatus(OrderDetails product) {
        // State 1 shows only a not-notice note, 2 the order time, and 7 the order time with a
        // failure note. States 3, 11, 12 and 13 add the deal time, bought fund and detail button.
        // Any other state blanks the row.
        if (product.state == 1) {
            setColoredText(buyOrderText, getString(R.string.trade_detail_not_notice));
            setDefaultValue(buyDealTimeText);
            setDefaultValue(buyDealFundText);
            buyDealDetailButton.setVisibility(View.GONE);

        } else if (product.state == 2) {
            setTimeText(buyOrderText, product.order_time);
            setDefaultValue(buyDealTimeText);
            setDefaultValue(buyDealFundText);
            buyDealDetailButton.setVisibility(View.GONE);

        } else if (product.state == 7) {
            setTimeText(buyOrderText, product.order_time);
            setColoredText(buyDealTimeText, getString(R.string.trade_detail_buy_fail));
            setDefaultValue(buyDealFundText);
            buyDealDetailButton.setVisibility(View.GONE);

        } else if (product.state == 3
                || product.state == 11
                || product.state == 12
                || product.state == 13) {
            setTimeText(buyOrderText, product.order_time);
            setTimeText(buyDealTimeText, product.report_time);
            setColoredText(buyDealFundText, formatYuan(product.buy_fund));
            buyDealDetailButton.setVisibility(View.VISIBLE);

        } else {
            setDefaultValue(buyOrderText);
            setDefaultValue(buyDealTimeText);
            setDefaultValue(buyDealFundText);
            buyDealDetailButton.setVisibility(View.GONE);
        }
    }

    private void bindSellStatus(OrderDetails product) {
        // Only states 12 and 13 fill the sell row. State 12 has a sell order time but no deal yet,
        // and every other state blanks the row.
        if (product.state == 12) {
            setTimeText(sellOrderText, product.sell_create_time);
            setDefaultValue(sellDealTimeText);
            setDefaultValue(sellDealFundText);
            sellDealDetailButton.setVisibility(View.GONE);
            bottomTipsView.setVisibility(View.GONE);

        } else if (product.state == 13) {
            // Clear type 1 is the only case with a deal time, a plain fund and the detail button.
            if (product.clear_type == 1) {
                setTimeText(sellOrderText, product.sell_create_time);
                setTimeText(sellDealTimeText, product.sell_report_time);
                setColoredText(sellDealFundText, formatYuan(product.sell_fund));

            } else {
                // Clear type 0 shows the sell order time and a failure note. Any other clear type
                // shows clear_type_name in the order slot and no time.
                if (product.clear_type == 0) {
                    setTimeText(sellOrderText, product.sell_create_time);
                    setColoredText(sellDealTimeText, getString(R.string.trade_detail_sell_fail));

                } else {
                    setColoredText(sellOrderText, product.clear_type_name);
                    setDefaultValue(sellDealTimeText);
                }

                // Prefixes the fund with "* " and colors only index 0 to 1, the asterisk, orange.
                // The rest keeps the title color, and the bottom tip set below explains the mark.
                String fund = formatYuan(product.sell_fund);
                fund = "* " + fund;
                CharSequence span = ColorUtils.colorSpan(fund, 0, 1, ColorUtils.orangeColor);
                setColoredText(sellDealFundText, span);
            }

            if (product.clear_type == 1) {
                sellDealDetailButton.setVisibility(View.VISIBLE);
                bottomTipsView.setVisibility(View.GONE);
            } else {
                sellDealDetailButton.setVisibility(View.GONE);
                bottomTipsView.setVisibility(View.VISIBLE);
                bottomTipsText.setText(product.clear_type_explain);
            }

        } else {
            setDefaultValue(sellOrderText);
            setDefaultValue(sellDealTimeText);
            setDefaultValue(sellDealFundText);
            sellDealDetailButton.setVisibility(View.GONE);
            bottomTipsView.setVisibility(View.GONE);
        }
    }

    private void requestDealList(String tradeType, int code) {
        // The code comes back as what in onRequestSuccess and chooses which dialog, if any, is
        // shown.
        beginLoading(ApiAction.PRODUCT_DEAL_LIST);

        DealList.DealListRequest request = new DealList.DealListRequest();
        request.p_id = productId;
        request.type = tradeType;
        DealList.request(request, this, code);
    }

    private void showDealDialog(DealList dealList, int title) {
        // A null list shows nothing. Lists with no records are already filtered out in
        // onRequestSuccess.
        if (dealList != null) {
            TipsDialog dialog = new TipsDialog.Builder(this)
                    .setLayout(R.layout.dialog_trade_detail_fund)
                    .setNegativeButtonRes(R.string.btn_close, null)
                    .build();
            // These views are looked up inside the built dialog, so build must come first.
            TextView textView = (TextView) dialog.findViewById(R.id.tv_title);
            textView.setText(title);

            CListView listView = (CListView) dialog.findViewById(R.id.list_view);
            FundDealAdapter adapter = new FundDealAdapter(this);
            adapter.setItems(dealList.records);
            listView.setAdapter(adapter);
            // Paging and refresh are off because the dialog shows only the records of this one
            // response.
            listView.setMoreEnable(false);
            listView.setRefreshEnable(false);

            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_agreement:
                openAgreement();
                break;

            case R.id.tv_buy_deal_detail:
                requestDealList("buy", 1);
                break;

            case R.id.tv_sell_deal_detail:
                requestDealList("sell", 2);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_detail);

        productId = getIntent().getLongExtra("com.renvevan.tpm.extra.ID", 0);
        productType = getIntent().getStringExtra("com.renvevan.tpm.extra.TYPE");

        // A nonzero message id removes that message from the local user prefs and marks it read
        // through ReadMessageMode. An id of 0 means none was passed.
        int msgId = getIntent().getIntExtra("com.renvevan.tpm.extra.MSG_ID", 0);
        if (msgId != 0) {
            userSession.getUserPrefs().removeMessage(msgId);
            ReadMessageMode.markRead(msgId, this);
        }

        // Views must be bound before onResume, because the details response written into them is
        // requested there.
        initViews();
    }

    private void initViews() {
        investorUidText = (TextView) findViewById(R.id.tv_investor_uid);
        agreementText = (TextView) findViewById(R.id.tv_agreement);
        agreementText.setOnClickListener(this);
        stockSubTypeIcon = (ImageView) findViewById(R.id.iv_stock_sub_type);
        stockNameText = (TextView) findViewById(R.id.tv_stock_name);
        stockAmountText = (TextView) findViewById(R.id.tv_stock_amount);
        tradeFundText = (TextView) findViewById(R.id.tv_trade_fund);
        profitDistributionText = (TextView) findViewById(R.id.tv_profit_distribution);
        tradeFeeText = (TextView) findViewById(R.id.tv_trade_fee);
        buyOrderText = (TextView) findViewById(R.id.tv_buy_order);
        buyDealTimeText = (TextView) findViewById(R.id.tv_buy_deal_time);
        buyDealFundText = (TextView) findViewById(R.id.tv_buy_deal_fund);
        buyDealDetailButton = (TextView) findViewById(R.id.tv_buy_deal_detail);
        buyDealDetailButton.setOnClickListener(this);
        sellOrderText = (TextView) findViewById(R.id.tv_sell_order);
        sellDealTimeText = (TextView) findViewById(R.id.tv_sell_deal_time);
        sellDealFundText = (TextView) findViewById(R.id.tv_sell_deal_fund);
        sellDealDetailButton = (TextView) findViewById(R.id.tv_sell_deal_detail);
        sellDealDetailButton.setOnClickListener(this);
        bottomTipsView = findViewById(R.id.view_bottom_tips);
        bottomTipsText = (TextView) findViewById(R.id.tv_bottom_tips);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        getTitleBar().setTitle(R.string.trade_detail_title);
        getTitleBar().showLeftBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Details are requested on every resume, not once, so returning to the screen reloads the
        // order state.
        requestOrderDetails();
    }

    private void requestOrderDetails() {
        beginLoading(ApiAction.PRODUCT_ORDER_DETAILS);

        OrderDetails.OrderDetailsRequest request = new OrderDetails.OrderDetailsRequest();
        request.p_id = productId;
        request.p_type = productType;
        OrderDetails.request(request, this);
    }

    private void openAgreement() {
        // The order's id is known only once the details have arrived.
        if (orderDetail == null) {
            return;
        }
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("com.renvevan.tpm.extra.TITLE", getString(R.string.trade_detail_agreement_title));
        // The agreement URL targets AGREEMENT_DETAIL and passes the order's id as cid.
        intent.putExtra("com.renvevan.tpm.extra.URL", UrlHelper.createBuilder(ApiAction.AGREEMENT_DETAIL)
                .addParam("cid", orderDetail.id)
                .build());
        startActivity(intent);
    }
}
