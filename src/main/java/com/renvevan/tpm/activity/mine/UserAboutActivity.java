/*
 * Shows the app's version name and two item bars that each open a document in WebActivity. Both
 * openers pass a title string and a URL taken from an ApiAction. onItemBarClick picks the opener
 * by the clicked bar's view id.
 */
package com.renvevan.tpm.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.renvevan.tpm.App;
import com.renvevan.tpm.R;
import com.renvevan.tpm.activity.SuperActivity;
import com.renvevan.tpm.activity.WebActivity;
import com.renvevan.tpm.ui.CItemBar;

import unnamed.ApiAction;

public class UserAboutActivity extends SuperActivity implements CItemBar.OnItemBarClickListener {

    /**
     * WebActivity receives its page through the TITLE and URL extras, the same pair the register
     * screen's agreement links use.
     */
    private void openPlatformAgreement() {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("com.renvevan.tpm.extra.TITLE", getString(R.string.user_platform_agreement));
        intent.putExtra("com.renvevan.tpm.extra.URL", ApiAction.PLATFORM_STRATEGY_AGREEMENT.getUrl());
        startActivity(intent);

    }

    private void openPrivacyClause() {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("com.renvevan.tpm.extra.TITLE", getString(R.string.user_privacy_clause));
        intent.putExtra("com.renvevan.tpm.extra.URL", ApiAction.PRIVATE_POLICY.getUrl());
        startActivity(intent);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        getTitleBar().setTitle(R.string.user_about);
        getTitleBar().showLeftBar();
    }

    @Override
    public void onItemBarClick(CItemBar item) {
        switch (item.getId()) {
            case R.id.user_platform_agreement:
                openPlatformAgreement();
                break;
            case R.id.user_privacy_clause:
                openPrivacyClause();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.tv_version)).setText(App.getInstance().getVersionName());
        ((CItemBar) findViewById(R.id.user_platform_agreement)).setOnItemBarClickListener(this);
        ((CItemBar) findViewById(R.id.user_privacy_clause)).setOnItemBarClickListener(this);
    }
}
