/*
 * Shows the account's balances and income figures. Every onResume sends two queries, ACCOUNT_QUERY
 * and ACCOUNT_FUND_QUERY, and each reply fills its own set of views. Clicks open web pages in
 * WebActivity: flow, withdraw and recharge share one URL that differs only in a type parameter,
 * and a separate page shows income time. A further entry opens UserPayPwdSettingActivity.
 */
package com.renvevan.tpm.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvevan.tpm.R;
import com.renvevan.tpm.activity.SuperActivity;
import com.renvevan.tpm.activity.WebActivity;

import unnamed.AccountFundResponse;
import unnamed.AccountQueryMode;
import unnamed.ApiAction;
import unnamed.BaseMode;
import unnamed.MoneyFormatter;
import unnamed.UrlHelper;

public class UserPotAccountActivity extends SuperActivity implements View.OnClickListener {
    /**
     * Filled by showAccount from the ACCOUNT_QUERY reply.
     */
    private TextView yesterdayIncomeView;
    private TextView remainView;
    private TextView availableView;
    private TextView frozenView;
    /**
     * Filled by showFundInfo from the ACCOUNT_FUND_QUERY reply.
     */
    private TextView tenThousandIncomeView;
    private TextView sevenDaysPercentView;
    private TextView weeklyIncomeView;
    private TextView accumulateIncomeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pot_account);

        // The back view calls onBackPressed, giving the same behavior as the system back key.
        findViewById(R.id.view_back).setOnClickListener(this);
        findViewById(R.id.tv_pwd_manager).setOnClickListener(this);
        findViewById(R.id.view_income_show_time).setOnClickListener(this);
        yesterdayIncomeView = (TextView) findViewById(R.id.tv_yesterday_income);

        findViewById(R.id.iv_account_flow).setOnClickListener(this);
        remainView = (TextView) findViewById(R.id.tv_account_remain);
        availableView = (TextView) findViewById(R.id.tv_account_available);
        frozenView = (TextView) findViewById(R.id.tv_account_frozen);
        weeklyIncomeView = (TextView) findViewById(R.id.tv_account_weekly_income);
        accumulateIncomeView = (TextView) findViewById(R.id.tv_account_accumulate_income);

        findViewById(R.id.tv_account_withdraw).setOnClickListener(this);
        findViewById(R.id.tv_account_recharge).setOnClickListener(this);

        tenThousandIncomeView = (TextView) findViewById(R.id.tv_account_ten_thousand_income);
        sevenDaysPercentView = (TextView) findViewById(R.id.tv_account_seven_income_percent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both queries are repeated on every resume, so figures refresh after returning from
        // recharge or withdraw pages. Only ACCOUNT_QUERY is passed to beginLoading, though
        // queryAccountInfo starts two requests.
        beginLoading(ApiAction.ACCOUNT_QUERY);
        queryAccountInfo();
    }

    @Override
    public void onRequestSuccess(ApiAction requestType, BaseMode response, int tag) {
        // Common handling runs first, then each action's response goes to its own display method.
        super.onRequestSuccess(requestType, response, tag);
        if (requestType == ApiAction.ACCOUNT_QUERY) {
            showAccount((AccountQueryMode) response);
        } else if (requestType == ApiAction.ACCOUNT_FUND_QUERY) {
            showFundInfo((AccountFundResponse) response);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_back:
                onBackPressed();
                break;
            case R.id.tv_pwd_manager:
                openPwdManager();
                break;
            case R.id.iv_account_flow:
                openAccountFlow();
                break;
            case R.id.view_income_show_time:
                openIncomeTime();
                break;
            case R.id.tv_account_withdraw:
                openWithdraw();
                break;
            case R.id.tv_account_recharge:
                openRecharge();
                break;
        }
    }

    private void openAccountFlow() {
        // The three flow entries differ only by type: account flow 3, withdraw 2, recharge 1.
        openFlowPage(3);
    }

    private void openWithdraw() {
        openFlowPage(2);
    }

    private void openRecharge() {
        openFlowPage(1);
    }

    private void openFlowPage(int type) {
        Intent intent = new Intent(this, WebActivity.class);
        // For example openWithdraw builds a URL from ApiAction.PROD_URL with type=2. That URL goes
        // to WebActivity along with FINISH_DIRECT and POT_URL both set to true.
        String url = UrlHelper.createBuilder(ApiAction.PROD_URL).addParam("type", type).build();
        intent.putExtra("com.renvevan.tpm.extra.URL", url);
        intent.putExtra("com.renvevan.tpm.extra.FINISH_DIRECT", true);
        intent.putExtra("com.renvevan.tpm.extra.POT_URL", true);
        startActivity(intent);
    }

    private void queryAccountInfo() {
        // Each reply updates a separate set of views, so neither request depends on the other.
        AccountQueryMode.query(this);
        AccountFundResponse.queryAccountFund(this);
    }

    private void openIncomeTime() {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("com.renvevan.tpm.extra.URL", UrlHelper.createBuilder(ApiAction.INCOME_TIME).build());
        intent.putExtra("com.renvevan.tpm.extra.POT_URL", true);
        startActivity(intent);
    }

    private void openPwdManager() {
        Intent intent = new Intent(this, UserPayPwdSettingActivity.class);
        startActivity(intent);
    }

    private void showAccount(AccountQueryMode accountMode) {
        // A null reply leaves the previous figures on screen. The balances (total, available,
        // freeze) go through formatThousands and the income figures through formatMoney.
        if (accountMode != null) {
            yesterdayIncomeView.setText(MoneyFormatter.formatMoney(accountMode.bonus_yesterday));
            remainView.setText(MoneyFormatter.formatThousands(accountMode.total));
            availableView.setText(MoneyFormatter.formatThousands(accountMode.available));
            frozenView.setText(MoneyFormatter.formatThousands(accountMode.freeze));
            weeklyIncomeView.setText(MoneyFormatter.formatMoney(accountMode.bonus_month));
            accumulateIncomeView.setText(MoneyFormatter.formatMoney(accountMode.bonus_total));
        }
    }

    private void showFundInfo(AccountFundResponse fundResponse) {
        if (fundResponse != null) {
            // Both fund figures use the pattern "0.0000" rather than the money formats used for
            // the balances.
            tenThousandIncomeView.setText(MoneyFormatter.formatWith("0.0000", fundResponse.ten_thousand));
            sevenDaysPercentView.setText(MoneyFormatter.formatWith("0.0000", fundResponse.seven_days));
        }
    }
}
