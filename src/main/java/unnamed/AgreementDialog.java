/*
 * Shows an HTML string in a WebView inside a dialog that has a close icon. onCreate inflates the
 * layout, wires the close icon to dismiss and prepares the WebView. loadContent therefore works
 * only after the dialog has been created, for example after show(); before that, webView is null.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvevan.tpm.R;

public class AgreementDialog extends Dialog implements View.OnClickListener {
    private WebView webView;

    public AgreementDialog(Context context) {
        super(context, R.style.DialogStyle);
    }

    private void initWebView() {
        AppUtil.setupWebView(webView);

        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
    }

    /**
     * Loads the markup with no base URL and no history URL, so the string itself is rendered as
     * UTF-8 HTML rather than fetched from anywhere.
     */
    public void loadContent(String content) {
        webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_agreement_close:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contract_detail_dialog);
        findViewById(R.id.iv_agreement_close).setOnClickListener(this);

        webView = (WebView)findViewById(R.id.agreement_content);
        initWebView();
    }
}
