/*
 * Activity that shows one web page. onCreate adds a WebView to the content frame, builds the URL
 * from the intent extras and loads it. onBackPressed walks back through the view's history unless
 * FINISH_DIRECT was given.
 */
package com.renvevan.tpm.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.renvevan.tpm.R;

import unnamed.AppUtil;
import unnamed.StringUtils;

/**
 * 网页页面。URL in a WebView, TITLE in the title bar. Pages opened with HTTP_REQUEST 2 or POT_URL
 * act for the logged-in user, so they get the session id as session_id. With FINISH_DIRECT, back
 * closes the screen at once instead of going back through the pages opened in the view.
 */
public class WebActivity extends SuperActivity {

    private WebView webView;
    private boolean finishDirect;

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        getTitleBar().setTitle(getIntent().getStringExtra("com.renvevan.tpm.extra.TITLE"));
        getTitleBar().showLeftBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishDirect = getIntent().getBooleanExtra("com.renvevan.tpm.extra.FINISH_DIRECT", false);
        webView = new WebView(this);
        AppUtil.setupWebView(webView);
        ((ViewGroup) findViewById(R.id.frame_view_content)).addView(webView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        String url = getIntent().getStringExtra("com.renvevan.tpm.extra.URL");
        String sessionId = userSession.getSessionId();
        if ((getIntent().getIntExtra("com.renvevan.tpm.extra.HTTP_REQUEST", 0) == 2
                || getIntent().getBooleanExtra("com.renvevan.tpm.extra.POT_URL", false))
                && url != null && !StringUtils.isBlank(sessionId)) {
            // The id is joined with & when the URL already has a query and with ? otherwise, so
            // page?a=1 becomes page?a=1&session_id=S and page becomes page?session_id=S. A blank
            // session id adds nothing.
            url += (url.contains("?") ? "&" : "?") + "session_id=" + sessionId;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // With no earlier page in the view, back falls through to the normal activity handling.
        if (!finishDirect && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
