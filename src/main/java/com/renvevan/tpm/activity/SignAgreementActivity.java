/*
 * Shows one agreement in a dialog-sized window. onCreate reads the agreement and a type from the
 * intent, builds the views, and requests the agreement's HTML, which onRequestSuccess loads into
 * the WebView. The SuperActivity loading overlay starts with the content request. It is cleared by
 * that response or when the page reaches full progress. For an unsigned agreement, the commit
 * button sends a sign request. A "Y" result relabels the button, stores RESULT_OK and finishes
 * with it one second later. Back is ignored, so the window closes only through the close button or
 * a successful signing.
 */
package com.renvevan.tpm.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevan.tpm.App;
import com.renvevan.tpm.R;

import unnamed.AppUtil;
import unnamed.ApiAction;
import unnamed.BaseMode;
import unnamed.ColorUtils;
import unnamed.IdNamePair;
import unnamed.Logger;
import unnamed.ProtocolContentResponse;
import unnamed.ProtocolContentResponse.ProtocolContentRequest;
import unnamed.ProtocolSignResponse;
import unnamed.ProtocolSignResponse.ProtocolSignRequest;
import unnamed.ResultCode;
import unnamed.StringUtils;

/**
 * 签名协议页
 *
 */
public class SignAgreementActivity extends SuperActivity implements View.OnClickListener {

    /**
     * 未确认
     */
    private static final int TYPE_UNSIGN = 0;

    private static final String logTag = SignAgreementActivity.class.getSimpleName();
    private WebView webView;
    private IdNamePair agreement;
    private TextView commitButton;
    /**
     * 0 means unsigned and shows the commit button; it is also the value used when the intent
     * carries no type. Any other value hides the commit button and shows the close button.
     */
    private int agreementType;
    /**
     * This result goes back to the caller. It stays 0 (RESULT_CANCELED) until a sign request
     * succeeds, so closing before signing reports cancellation.
     */
    private int resultCode = 0;

    /**
     * Left title-bar clicks are ignored, which replaces the base behaviour of finishing the
     * activity.
     */
    @Override
    public void onLeftClick(View view) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_agreement);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the window takes full width and fits its
        // height to the content.
        getWindow().setLayout(-1, -2);
        // The agreement extra is required. initViews reads its name and loadAgreement its id
        // without a null check.
        agreement = (IdNamePair) getIntent().getSerializableExtra("com.renvevan.tpm.extra.UNSIGN_AGREEMENT");
        agreementType = getIntent().getIntExtra("com.renvevan.tpm.extra.TYPE", 0);
        initViews();
        loadAgreement(agreement.id);
    }

    /**
     * 获取协议内容
     *
     * @param id
     */
    private void loadAgreement(String id) {
        ProtocolContentRequest request = new ProtocolContentRequest();
        request.id = id;
        ProtocolContentResponse.requestProtocolContent(request, this);
        // The overlay starts after the request is sent. It is hidden by endLoading in
        // onRequestSuccess, by the base onResult, or when the page reaches full progress.
        beginLoading(ApiAction.PROTOCOL_CONTENT);
    }

    private void initViews() {
        TextView title = (TextView) findViewById(R.id.agreement_title);
        webView = (WebView) findViewById(R.id.agreement_content);
        commitButton = (TextView) findViewById(R.id.tv_commit);
        ImageView closeBtn = (ImageView) findViewById(R.id.iv_agreement_close);
        commitButton.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        title.setText(agreement.name);
        if (agreementType == TYPE_UNSIGN) {
            commitButton.setText(R.string.agreement_unconfirm_text);
            commitButton.setTextColor(ColorUtils.blueColor);
        } else {
            commitButton.setVisibility(View.GONE);
            closeBtn.setVisibility(View.VISIBLE);
        }
        setupWebView();

    }

    private void setupWebView() {
        AppUtil.setupWebView(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.i(logTag, url);
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // The JavaScript alert becomes a native dialog that cannot be cancelled, so the
                // page waits until its button confirms the JsResult. Returning true tells the
                // WebView the alert was handled.
                AlertDialog.Builder builder = new AlertDialog.Builder(SignAgreementActivity.this).setTitle(R.string.dialog_title_text).setMessage(message).setPositiveButton("ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });
                builder.setCancelable(false);
                builder.create();
                builder.show();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                System.out.println("progress-->" + progress);
                // endLoading(null) hides the overlay whatever request it is tracking, so it also
                // clears the overlay if the content response never ended it.
                if (progress == 100) {
                    endLoading(null);
                    Logger.i(logTag, webView.getUrl());
                }
                super.onProgressChanged(view, progress);
            }
        });
        // setWebViewClient keeps only the last client given. The WebView therefore uses this one,
        // which only passes resource loads to the default behaviour.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
        });

    }

    /**
     * 签署协议
     */
    private void signAgreement() {
        ProtocolSignRequest request = new ProtocolSignRequest();
        // No beginLoading is called here, so signing shows no overlay. The base onResult still
        // calls endLoading(PROTOCOL_SIGN), which changes nothing unless that action is tracked.
        request.id = agreement.id;
        ProtocolSignResponse.requestProtocolSign(request, this);
    }

    @Override
    public int handleRequestError(ApiAction request, int code, String message, int method) {
        // Errors from the two agreement requests return 1, so the base onResult shows the message
        // as a toast. Other requests fall back to the base rule.
        if (ApiAction.PROTOCOL_CONTENT != request && ApiAction.PROTOCOL_SIGN != request) {
            return super.handleRequestError(request, code, message, method);
        }
        return 1;
    }

    @Override
    public void onRequestSuccess(ApiAction request, BaseMode tag, int method) {
        if (ApiAction.PROTOCOL_CONTENT == request) {
            endLoading(request);
            ProtocolContentResponse response = (ProtocolContentResponse) tag;
            if (response.error_code == ResultCode.SUCCESS.getCode()) {
                String cn = StringUtils.nullToEmpty(response.content);
                Logger.d(logTag, "customHtml=" + cn);
                // Null content becomes an empty page. The null base URL leaves relative links in
                // the HTML without a base.
                webView.loadDataWithBaseURL(null, cn, "text/html", "UTF-8", null);
            }
        } else if (ApiAction.PROTOCOL_SIGN == request) {
            ProtocolSignResponse response = (ProtocolSignResponse) tag;
            // Only a non-null response whose result is exactly "Y" counts as signed. Anything else
            // leaves the button and resultCode unchanged.
            if (response != null && "Y".equals(response.result)) {
                commitButton.setText(R.string.agreement_confirm_text);
                commitButton.setTextColor(ColorUtils.textColor);
                resultCode = RESULT_OK;
                // The one-second delay keeps the confirmed label visible. isFinishing skips the
                // second finish if the close button has already ended the activity.
                App.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            setResult(resultCode);
                            finish();
                        }
                    }
                }, 1000L);

            }
        }

    }

    /**
     * Back press does nothing here and replaces the base handling.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit:
                signAgreement();
                break;
            case R.id.iv_agreement_close:
                // This returns RESULT_OK only after a successful signing, otherwise 0.
                setResult(resultCode);
                finish();
                break;
            default:
                break;
        }
    }
}
