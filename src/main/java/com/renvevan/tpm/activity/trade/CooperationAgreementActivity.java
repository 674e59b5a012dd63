/*
 * Walks one stock trade from agreement consent through a funds freeze to a buy order. onCreate
 * reads the stock, match, scheme and amounts from intent extras, fills the summary, computes the
 * fee and frozen amounts and loads the agreement list. Checking the agreement box enables the
 * next-step button. Next step freezes funds, directly with a coupon or else after a confirm
 * dialog; a "Y" result starts a timer that polls the purchase status until it is final, and
 * success hands off to the TradeOrderDialog. handleRequestError maps freeze and trade failures to
 * dialogs, and onDestroy stops polling and the dialog's countdown.
 */
package com.renvevan.tpm.activity.trade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevan.tpm.App;
import com.renvevan.tpm.R;
import com.renvevan.tpm.activity.SuperActivity;
import com.renvevan.tpm.activity.WebActivity;
import com.renvevan.tpm.ui.CCheckBox;

import unnamed.AgreementDialog;
import unnamed.AppUtil;
import unnamed.ApiAction;
import unnamed.ArticleContent;
import unnamed.ArticleList;
import unnamed.BaseMode;
import unnamed.ColorUtils;
import unnamed.CountdownTimer;
import unnamed.CreateTrade;
import unnamed.ResultCode;
import unnamed.InvestorMatch;
import unnamed.MoneyFormatter;
import unnamed.ProductBuyStatus;
import unnamed.ProtocolFreeze;
import unnamed.SchemeDetail;
import unnamed.SchemeList;
import unnamed.SetPayPwdUrlResponse;
import unnamed.StockInfo;
import unnamed.TipsDialog;
import unnamed.TipsInfoMode;
import unnamed.TradeOrderDialog;
import unnamed.UiHelper;
import unnamed.UrlHelper;

public class CooperationAgreementActivity extends SuperActivity implements View.OnClickListener {

    /**
     * Takes the next value of the inherited DEFAULT_CODE counter once, at class load;
     * onActivityResult matches it to recognise the return from the recharge page.
     */
    private static final int REQUEST_RECHARGE = ++DEFAULT_CODE;
    private StockInfo stock;
    private InvestorMatch matchConfirm;
    /**
     * Fee for the trade, fixed in onCreate as fund in whole thousands times
     * AppUtil.calculateTradeFee; shown in the summary and in the freeze confirm dialog.
     */
    private float feeAmount;
    /**
     * Earnest to be frozen, fixed in onCreate as fund in whole thousands times schemeItem.earnest;
     * the confirm dialog shows it together with feeAmount and their sum.
     */
    private float frozenAmount;
    private TextView agreementNameView;
    private View agreementView;
    private CCheckBox agreementCheckBox;
    private Button nextStepButton;
    /**
     * Read from the USE_COUPON extra; when true the next step skips the confirm dialog and the
     * freeze request carries coupon account types.
     */
    private boolean useCoupon;
    /**
     * Created at the end of onCreate; it shows the buy order once the purchase status reports
     * success, and its confirm callback starts the CREATE_TRADE loading state.
     */
    private TradeOrderDialog tradeSubmitter;
    private SchemeList.Scheme schemeItem;
    private SchemeDetail.SchemeDetailItem schemeDetailItem;
    /**
     * Trade fund from the FUND extra, defaulting to 0; every fee and earnest formula first divides
     * it by 1000 with integer division.
     */
    private int fund;
    private int amount;
    /**
     * First entry of the P_ARTICLE_LIST response; it stays null until that arrives, and clicks on
     * the agreement name are ignored while it is null.
     */
    private ArticleList.ArticleItem selectedArticle;
    private ProductBuyStatusHandler buyStatusHandler = new ProductBuyStatusHandler();

    /**
     * Loads the body of one agreement article for the current product p_id; the P_ARTICLE_CONTENT
     * response opens it in an AgreementDialog. Nothing is requested when schemeItem is null.
     */
    private void fetchArticle(int id) {
        if (schemeItem != null) {
            beginLoading(ApiAction.P_ARTICLE_CONTENT);
            ArticleContent.ArticleContentRequest requestBody = new ArticleContent.ArticleContentRequest();
            requestBody.id = id;
            requestBody.p_id = matchConfirm.p_id;
            ArticleContent.request(requestBody, CooperationAgreementActivity.this);
        }
    }

    private void showArticle(ArticleContent article) {
        AgreementDialog dialog = new AgreementDialog(this);
        dialog.show();
        dialog.loadContent(article.content);
    }

    private void updateNextButton() {
        nextStepButton.setEnabled(agreementCheckBox.isChecked());
    }

    /**
     * Requests the explanatory tips for the fee (type 1) or the frozen earnest (type 2) of this
     * scheme. The type is also passed as the last argument, and onRequestSuccess branches on its
     * type parameter for GET_NEW_TIPS_INFO.
     */
    private void requestTips(final int type) {
        beginLoading(ApiAction.GET_NEW_TIPS_INFO);
        TipsInfoMode.TipsRequest requestBody = new TipsInfoMode.TipsRequest();
        requestBody.type = type;
        requestBody.sid = schemeItem.scheme_num;
        TipsInfoMode.requestTipsInfo(requestBody, this, type);
    }

    /**
     * Opens the pay-password setup URL returned by SET_PAY_PWD_URL in a WebActivity, titled with
     * the account activation string.
     */
    private void openWebPage(String url) {
        Intent webIntent = new Intent(this, WebActivity.class);
        webIntent.putExtra("com.renvevan.tpm.extra.TITLE", getString(R.string.user_pot_account_active_title));
        webIntent.putExtra("com.renvevan.tpm.extra.URL", url);
        webIntent.putExtra("com.renvevan.tpm.extra.HTTP_REQUEST", 2);
        startActivity(webIntent);
    }

    /**
     * Requests the stock agreement articles for user type 1; the response names the first article
     * in the agreement row and makes that row visible.
     */
    private void requestArticleList() {
        beginLoading(ApiAction.P_ARTICLE_LIST);
        ArticleList.ArticleListRequest requestBody = new ArticleList.ArticleListRequest();
        requestBody.p_type = "stock";
        requestBody.user_type = 1;
        ArticleList.request(requestBody, CooperationAgreementActivity.this);
    }

    /**
     * Confirm dialog showing fee, earnest and their sum. The positive slot holds the cancel button
     * and the negative slot holds confirm, which is the one that sends the freeze request.
     */
    private void showFreezeConfirmDialog() {
        TipsDialog dialog = new TipsDialog.Builder(this).setLayout(R.layout.dialog_protocol_freeze)
                .setPositiveButtonRes(R.string.btn_cancel, null).setNegativeButtonRes(R.string.btn_confirm, new TipsDialog.Callback() {

                    @Override
                    public void onButtonClick(int which) {
                        confirmProtocolFreeze();
                    }
                }).build();
        ((TextView) dialog.findViewById(R.id.tv_trade_fee)).setText(MoneyFormatter.formatMoney(feeAmount));
        ((TextView) dialog.findViewById(R.id.tv_trade_frozen)).setText(MoneyFormatter.formatMoney(frozenAmount));
        ((TextView) dialog.findViewById(R.id.tv_trade_freeze_total)).setText(MoneyFormatter.formatMoney(feeAmount + frozenAmount));
        dialog.show();
    }

    /**
     * Sends the freeze for this match with the stock code and name. fee and earnest are recomputed
     * from fund, schemeItem and schemeDetailItem with the same formulas as feeAmount and
     * frozenAmount, so the request matches what the summary showed.
     */
    private void confirmProtocolFreeze() {
        beginLoading(ApiAction.CONFIRM_PROTOCOL_FREEZE);
        ProtocolFreeze.ProtocolFreezeRequest requestBody = new ProtocolFreeze.ProtocolFreezeRequest();
        requestBody.p_id = matchConfirm.p_id;
        requestBody.stock_code = stock.getStockCode();
        requestBody.stock_name = stock.getStockName();
        // Integer division drops any part below a thousand: a fund of 25500 counts as 25, so if
        // calculateTradeFee returned 12 the fee would be 300.
        requestBody.fee = (fund / 1000) * AppUtil.calculateTradeFee(schemeItem, schemeDetailItem);
        requestBody.earnest = (fund / 1000) * schemeItem.earnest;
        // With a coupon both account-type fields are set to 10; otherwise they keep the request's
        // default values.
        if (useCoupon) {
            requestBody.earnest_account_type = 10;
            requestBody.fee_account_type = 10;
        }
        ProtocolFreeze.request(requestBody, CooperationAgreementActivity.this);
    }

    /**
     * Shown when the freeze fails because the account is not open; its button fetches the
     * pay-password setup URL.
     */
    private void showPotNotOpenDialog() {
        UiHelper.showActiveDialog(this, null, new TipsDialog.Callback() {

            @Override
            public void onButtonClick(int which) {
                openSetPayPasswordPage();
            }
        });
    }

    /**
     * Shown when the balance is too low for the freeze; Return only closes the dialog, while the
     * recharge button opens the recharge page.
     */
    private void showChargeNotEnoughDialog() {
        TipsDialog dialog = UiHelper.createTipsDialogWithText(this, R.drawable.pop_4, R.string.cooperation_agreement_dialog_title_freeze_fail,
                ColorUtils.colorSpan(getString(R.string.cooperation_agreement_dialog_content_freeze_fail), 7, 12, ColorUtils.orangeColor));
        dialog.setPositiveButtonRes(R.string.btn_return, null);
        dialog.setNegativeButtonRes(R.string.cooperation_agreement_dialog_btn_recharge, new TipsDialog.Callback() {

            @Override
            public void onButtonClick(int which) {
                openRechargePage();
            }
        });
        dialog.show();
    }

    /**
     * Recharge page built from PROD_URL with type=1. It is started for a result so that coming
     * back from it sends the user to the product screen.
     */
    private void openRechargePage() {
        Intent rechargeIntent = new Intent(this, WebActivity.class);
        rechargeIntent.putExtra("com.renvevan.tpm.extra.URL", UrlHelper.createBuilder(ApiAction.PROD_URL).addParam("type", 1L).build());
        rechargeIntent.putExtra("com.renvevan.tpm.extra.POT_URL", true);
        rechargeIntent.putExtra("com.renvevan.tpm.extra.FINISH_DIRECT", true);
        startActivityForResult(rechargeIntent, REQUEST_RECHARGE);
    }

    private void openSetPayPasswordPage() {
        beginLoading(ApiAction.SET_PAY_PWD_URL);
        SetPayPwdUrlResponse.querySetPayPwdUrl(this);
    }

    /**
     * Sends one purchase-status query for this match and is called on every polling tick. Each
     * tick repeats setFinishOnBack(false) and beginLoading(null); onBuyStatusReceived ends the
     * loading once the state is final.
     */
    private void requestProductBuyStatus() {
        setFinishOnBack(false);
        beginLoading(null);
        ProductBuyStatus.ProductBuyStatusRequest statusRequest = new ProductBuyStatus.ProductBuyStatusRequest();
        statusRequest.p_id = matchConfirm.p_id;
        ProductBuyStatus.request(statusRequest, this);
    }

    /**
     * Shown for a failed freeze or a failed purchase; its only button returns to the product
     * screen.
     */
    private void showFreezeFailDialog() {
        TipsDialog dialog = UiHelper.createTipsDialog(this, R.drawable.pop_5, R.string.cooperation_agreement_dialog_title_freeze_fail,
                R.string.cooperation_agreement_dialog_content_back_to_trade);
        dialog.setNegativeButtonRes(R.string.btn_return, new TipsDialog.Callback() {

            @Override
            public void onButtonClick(int which) {
                returnToProduct();
            }
        });
        dialog.show();
    }

    private void returnToProduct() {
        UiHelper.openProductActivity(CooperationAgreementActivity.this);
    }

    /**
     * Shown when CREATE_TRADE reports the trade is too late; after 2000 ms the dialog is dismissed
     * and finishTrade runs.
     */
    private void showTradeTooLateDialog() {
        final TipsDialog dialog = UiHelper.createTipsDialog(this, R.drawable.pop_6_1, R.string.cooperation_agreement_dialog_title_too_later, 0);
        dialog.show();
        App.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                finishTrade();
            }
        }, 2000L);
    }

    /**
     * Same 2000 ms delayed exit as the too-late case, for the midday rest error, but the delayed
     * task only calls finishTrade and does not dismiss the dialog.
     */
    private void showMidRestDialog() {
        TipsDialog dialog = UiHelper.createTipsDialog(this, R.drawable.pop_6_2, R.string.cooperation_agreement_dialog_title_mid_rest,
                R.string.cooperation_agreement_dialog_content_mid_rest);
        dialog.show();
        App.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishTrade();
            }
        }, 2000L);
    }

    /**
     * Common exit for the order dialog's cancel, both delayed error dialogs and the generic trade
     * error dialog.
     */
    private void finishTrade() {
        UiHelper.openProductFragment(this, 6);
    }

    /**
     * Runs the purchase-status polling that follows a successful freeze: each timer tick sends a
     * status request, and onRequestSuccess routes every PRODUCT_BUY_STATUS response back here
     * until the state is final.
     */
    class ProductBuyStatusHandler implements CountdownTimer.CountListener {

        private CountdownTimer pollingTimer;

        /**
         * Replaces pollingTimer with a new timer; onRequestSuccess calls this only after a "Y"
         * freeze result.
         */
        private void startPolling() {
            pollingTimer = new CountdownTimer(1);
            pollingTimer.setListener(this);
            pollingTimer.start();
        }

        private void onBuyStatusReceived(ProductBuyStatus productBuyStatus) {
            // 购买状态：1-成功，2-失败，其余继续轮询
            if (productBuyStatus.state == 1 || productBuyStatus.state == 2) {
                // The timer is stopped first so that no further ticks send status queries after a
                // final state; setFinishOnBack(true) below undoes the false set while polling.
                stopPolling();
                endLoading(null);
                if (productBuyStatus.state == 1) {
                    tradeSubmitter.showInformDialog(stock.getStockCode(), fund, amount, R.string.cooperation_agreement_dialog_title_buy_order);
                } else if (productBuyStatus.state == 2) {
                    showFreezeFailDialog();
                }
                setFinishOnBack(true);
            }
        }

        /**
         * The null check lets onDestroy call this when polling never started or has already ended;
         * clearing the field turns repeated calls into no-ops.
         */
        private void stopPolling() {
            if (pollingTimer != null) {
                pollingTimer.stop();
                pollingTimer = null;
            }
        }

        @Override
        public void onCount(int remain) {
            requestProductBuyStatus();
        }

    }

    @Override
    public int handleRequestError(ApiAction api, int errorCode, String error, int type) {
        // Returns 0 for CONFIRM_PROTOCOL_FREEZE and CREATE_TRADE errors, which are handled here
        // with dialogs; any other API falls back to the superclass and returns its result.
        int result = 0;
        if (api == ApiAction.CONFIRM_PROTOCOL_FREEZE) { // 冻结金额
            if (errorCode == ResultCode.POT_NOT_OPEN.getCode()) { // 账户未开通
                showPotNotOpenDialog();
            } else if (errorCode == ResultCode.CHARGE_NOT_ENOUGH.getCode()) { // 余额不足
                showChargeNotEnoughDialog();
            } else {
                showFreezeFailDialog();
            }
        } else if (api == ApiAction.CREATE_TRADE) {
            if (errorCode == ResultCode.TRADE_TOO_LATE.getCode()) {
                showTradeTooLateDialog();
            } else if (errorCode == ResultCode.TRADE_MID_REST.getCode()) {
                showMidRestDialog();
            } else {
                // Any other trade error shows the server's message, and its button leaves through
                // finishTrade.
                showErrorDialog(error, new TipsDialog.Callback() {
                    @Override
                    public void onButtonClick(int which) {
                        finishTrade();
                    }
                });
            }
        } else {
            result = super.handleRequestError(api, errorCode, error, type);
        }
        return result;
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        getTitleBar().setTitle(R.string.cooperation_agreement_title);
        getTitleBar().showLeftBar();
    }

    @Override
    public void onRequestSuccess(ApiAction action, BaseMode mode, int type) {
        // The superclass runs first, then each branch casts mode to the response type of its API.
        super.onRequestSuccess(action, mode, type);
        if (action == ApiAction.GET_NEW_TIPS_INFO) {
            TipsInfoMode tipsMode = (TipsInfoMode) mode;
            // Fee and earnest tips are shown the same way; type is the value requestTips passed
            // along.
            if (type == 1) { // 手续费
                UiHelper.showTipsInfo(this, tipsMode);
            } else if (type == 2) { // 保证金
                UiHelper.showTipsInfo(this, tipsMode);
            }
        } else if (action == ApiAction.P_ARTICLE_LIST) {
            ArticleList result = (ArticleList) mode;
            // Only the first article is used; an empty list leaves the agreement row as the layout
            // defines it and selectedArticle null.
            if (!AppUtil.isEmpty(result.list)) {
                selectedArticle = result.list.get(0);
                agreementNameView.setText(getString(R.string.cooperation_agreement_agreement_name, selectedArticle.name));
                agreementView.setVisibility(View.VISIBLE);
            }
        } else if (action == ApiAction.P_ARTICLE_CONTENT) {
            ArticleContent article = (ArticleContent) mode;
            if (article != null && article.content != null) {
                showArticle(article);
            }
        } else if (action == ApiAction.CONFIRM_PROTOCOL_FREEZE) {
            ProtocolFreeze result = (ProtocolFreeze) mode;
            // Any result other than "Y" does nothing further here; request failures arrive through
            // handleRequestError instead.
            if ("Y".equals(result.result)) {
                setFinishOnBack(false);
                buyStatusHandler.startPolling();
            }
        } else if (action == ApiAction.PRODUCT_BUY_STATUS) {
            buyStatusHandler.onBuyStatusReceived((ProductBuyStatus) mode);
        } else if (action == ApiAction.SET_PAY_PWD_URL) {
            SetPayPwdUrlResponse urlResponse = (SetPayPwdUrlResponse) mode;
            openWebPage(urlResponse.redirect_url);
        } else if (action == ApiAction.CREATE_TRADE) {
            CreateTrade result = (CreateTrade) mode;
            // The order dialog's countdown starts only on a "Y" result.
            if ("Y".equals(result.result)) {
                tradeSubmitter.startCountDown();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the recharge page, whatever its resultCode, leads back to the product
        // screen.
        if (requestCode == REQUEST_RECHARGE) {
            returnToProduct();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_trade_fee:
                requestTips(1);
                break;
            case R.id.tv_trade_frozen:
                requestTips(2);
                break;
            case R.id.tv_agreement:
                if (selectedArticle != null) {
                    fetchArticle(selectedArticle.id);
                }
                break;
            // Only reachable while the button is enabled, that is while the agreement box is
            // checked.
            case R.id.btn_next_step:
                if (useCoupon) {
                    confirmProtocolFreeze();
                } else {
                    showFreezeConfirmDialog();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The STOCK, MATCH_CONFIRM and SCHEME_ITEM extras are dereferenced below without null
        // checks, so callers must supply them; SCHEME_DETAIL_ITEM is only passed on to
        // calculateTradeFee.
        stock = (StockInfo) getIntent().getSerializableExtra("com.renvevan.tpm.extra.STOCK");
        matchConfirm = (InvestorMatch) getIntent().getSerializableExtra("com.renvevan.tpm.extra.MATCH_CONFIRM");
        schemeItem = (SchemeList.Scheme) getIntent().getSerializableExtra("com.renvevan.tpm.extra.SCHEME_ITEM");
        schemeDetailItem = (SchemeDetail.SchemeDetailItem) getIntent().getSerializableExtra("com.renvevan.tpm.extra.SCHEME_DETAIL_ITEM");
        fund = getIntent().getIntExtra("com.renvevan.tpm.extra.FUND", 0);
        amount = getIntent().getIntExtra("com.renvevan.tpm.extra.AMOUNT", 0);
        useCoupon = getIntent().getBooleanExtra("com.renvevan.tpm.extra.USE_COUPON", false);
        setContentView(R.layout.activity_cooperation_agreement);
        TextView investorAccountView = (TextView) findViewById(R.id.tv_investor_account);
        ImageView investorAccountIcon = (ImageView) findViewById(R.id.iv_investor_account);
        TextView investorUidView = (TextView) findViewById(R.id.tv_investor_uid);
        InvestorMatch.InvestorInfo investor = matchConfirm.investor;
        // Without investor info the account and UID views keep their layout defaults; a market
        // other than SH or SZ leaves the account view unset but still fills the UID.
        if (investor != null) {
            if ("SH".equalsIgnoreCase(stock.getMarket())) { // 沪A
                investorAccountView.setText(investor.hu_account);
                investorAccountIcon.setImageResource(R.drawable.item_zh1);
            } else if ("SZ".equalsIgnoreCase(stock.getMarket())) { // 深A
                investorAccountView.setText(investor.shen_account);
                investorAccountIcon.setImageResource(R.drawable.item_zh2);
            }
            investorUidView.setText(getString(R.string.cooperation_agreement_investor_uid, investor.investor_uid));
        }
        ((TextView) findViewById(R.id.tv_stock_name)).setText(stock.getStockName());
        ((TextView) findViewById(R.id.tv_stock_code)).setText(AppUtil.formatStockCode(stock.getStockCode(), stock.getMarket()));
        ((TextView) findViewById(R.id.tv_trade_fund)).setText(UiHelper.formatTradeFund(fund));
        ((TextView) findViewById(R.id.tv_sub_type)).setText(AppUtil.settlementLabel(schemeItem.sub_type));
        ((TextView) findViewById(R.id.tv_profit_distribution)).setText(MoneyFormatter.formatPercentInteger(schemeItem.dis_type));
        ((TextView) findViewById(R.id.tv_on_time_stop)).setText(getString(R.string.cooperation_agreement_on_time_stop_value,
                AppUtil.settlementLabel(schemeItem.sub_type)));
        ((TextView) findViewById(R.id.tv_loss_stop)).setText(MoneyFormatter.formatPercentInteger(schemeItem.zs));
        findViewById(R.id.tv_trade_fee).setOnClickListener(this);
        TextView feeAmountView = (TextView) findViewById(R.id.tv_trade_fee_value);
        // Example: a fund of 30000 gives 30 thousands, so the fee is 30 times calculateTradeFee's
        // value and the frozen earnest below is 30 times schemeItem.earnest.
        feeAmount = (fund / 1000) * AppUtil.calculateTradeFee(schemeItem, schemeDetailItem);
        feeAmountView.setText(MoneyFormatter.formatMoney(feeAmount));
        findViewById(R.id.tv_trade_frozen).setOnClickListener(this);
        TextView frozenAmountView = (TextView) findViewById(R.id.tv_trade_frozen_value);
        frozenAmount = (fund / 1000) * schemeItem.earnest;
        frozenAmountView.setText(MoneyFormatter.formatMoney(frozenAmount));
        this.agreementView = findViewById(R.id.view_agreement);
        agreementCheckBox = (CCheckBox) findViewById(R.id.cb_agreement);
        agreementCheckBox.setOnCheckBoxChangedListener(new CCheckBox.OnCheckBoxChangedListener() {

            @Override
            public void onCheckedChanged(boolean checked) {
                updateNextButton();
            }
        });
        agreementNameView = (TextView) findViewById(R.id.tv_agreement);
        agreementNameView.setOnClickListener(this);
        nextStepButton = (Button) findViewById(R.id.btn_next_step);
        nextStepButton.setText(R.string.cooperation_agreement_btn_next_step);
        nextStepButton.setOnClickListener(this);
        // With a coupon the coupon notice appears, both amounts are drawn in lineColor and the
        // button reads confirm instead of next step.
        if (useCoupon) {
            findViewById(R.id.tv_trade_use_coupon).setVisibility(View.VISIBLE);
            feeAmountView.setTextColor(ColorUtils.lineColor);
            frozenAmountView.setTextColor(ColorUtils.lineColor);
            nextStepButton.setText(R.string.btn_confirm);
        }
        // Sets the initial enabled state from the checkbox, since the listener only fires on later
        // changes.
        updateNextButton();
        requestArticleList();
        // onConfirmBuy only starts the CREATE_TRADE loading state; the CREATE_TRADE branches of
        // onRequestSuccess and handleRequestError deal with the outcome.
        this.tradeSubmitter = new TradeOrderDialog(this, this, matchConfirm.p_id, new TradeOrderDialog.OrderDialogListener() {

            @Override
            public void onConfirmBuy() {
                beginLoading(ApiAction.CREATE_TRADE);
            }

            @Override
            public void onCancel() {
                finishTrade();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the polling timer so no status queries follow the destroyed activity, then halts
        // the order dialog's countdown and animation.
        super.onDestroy();
        this.buyStatusHandler.stopPolling();
        tradeSubmitter.dismissCountDown();
        tradeSubmitter.stopAnimation();
    }

}
