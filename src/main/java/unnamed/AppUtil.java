/*
 * Static helpers shared by screens: trade-fee and settlement text for a scheme, stock-code
 * formatting, clearing the shared quote pool, launching intents for a URI or the in-app web page
 * screen, dotted version comparison, and a common WebView setup. The methods hold no state and
 * none of them calls another.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvevan.tpm.activity.WebActivity;

import java.util.List;

public class AppUtil {
    /**
     * The scheme's fee_append is added only when a detail item is given and its own fee_append
     * flag equals 1. For example, trade_fee 2.5 and fee_append 0.5 give 3.0 with the flag set and
     * 2.5 otherwise. scheme itself must not be null.
     */
    public static float calculateTradeFee(SchemeList.Scheme scheme, SchemeDetail.SchemeDetailItem schemeDetailItem) {
        if (schemeDetailItem != null && schemeDetailItem.fee_append == 1) {
            return scheme.trade_fee + scheme.fee_append;
        }

        return scheme.trade_fee;
    }

    /**
     * Settlement code 0 maps to "T+1" and 5 maps to "T+5". Any other code yields an empty string.
     */
    public static String settlementLabel(int settlement) {
        if (settlement == 0) {
            return "T+1";
        } else if (settlement == 5) {
            return "T+5";
        }

        return "";
    }

    /**
     * A blank code gives "". A blank market leaves the code as it is. Otherwise market and code
     * are joined with a dot, so market "A" and code "100" give "A.100".
     */
    public static String formatStockCode(String code, String marketType) {
        if (StringUtils.isBlank(code)) {
            code = "";
        } else {
            if (!StringUtils.isBlank(marketType)) {
                code = marketType + "." + code;
            }
        }

        return code;
    }

    public static void clearQuoteCache() {
        QuotePool.getInstance().clear();
    }

    /**
     * The URI goes to whatever activity handles ACTION_VIEW. startActivity throws
     * ActivityNotFoundException when none does.
     */
    public static void openUri(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        context.startActivity(intent);
    }

    /**
     * A blank title is sent as "" so the title extra is always present. The URL and the finish
     * flag are passed to WebActivity exactly as given.
     */
    public static void openWebPage(Context context, String url, String title, boolean finishDirect) {
        Intent intent = new Intent(context, WebActivity.class);
        if (StringUtils.isBlank(title)) {
            intent.putExtra("com.renvevan.tpm.extra.TITLE", "");
        } else {
            intent.putExtra("com.renvevan.tpm.extra.TITLE", title);
        }
        intent.putExtra("com.renvevan.tpm.extra.URL", url);
        intent.putExtra("com.renvevan.tpm.extra.FINISH_DIRECT", finishDirect);
        context.startActivity(intent);
    }

    /**
     * 判断是否为新版本
     * @param newVersion 要比较的版本
     * @param oldVersion 用于对比的旧版本
     * @return 是否为新版本
     */
    public static boolean isVersionNewer(String newVersion, String oldVersion) {
        // If either version is missing, the first cannot count as newer.
        if (newVersion == null || oldVersion == null) {
            return false;
        }

        // Segments are split on literal dots and compared left to right as integers, and the first
        // differing segment decides. So "1.2.10" beats "1.2.9" because 10 > 9, a case that plain
        // string comparison gets wrong.
        String[] oldVersionSeg = oldVersion.split("\\.");
        String[] newVersionSeg = newVersion.split("\\.");
        int size = Math.min(oldVersionSeg.length, newVersionSeg.length);

        for (int i = 0; i < size; i++) {
            int oldVal = StringUtils.toIntSafe(oldVersionSeg[i]);
            int newVal = StringUtils.toIntSafe(newVersionSeg[i]);
            if (oldVal > newVal) {
                return false;
            } else if (oldVal < newVal) {
                return true;
            }
        }

        // When all shared segments are equal, the longer string counts as newer. So "1.2.1" is
        // newer than "1.2", while equal strings return false.
        return oldVersionSeg.length < newVersionSeg.length;
    }

    public static void setupWebView(WebView webView) {
        // Clearing both the colour and the background drawable's alpha lets the host layout show
        // through the page.
        webView.setBackgroundColor(Color.TRANSPARENT);

        if (webView.getBackground() != null) {
            webView.getBackground().setAlpha(0);
        }

        webView.requestFocusFromTouch();
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setTextZoom(100);
        // Mixed content mode exists from API 21. Compatibility mode lets an HTTPS page load some
        // HTTP content.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            // LOAD_CACHE_ELSE_NETWORK serves any cached copy, even an expired one, before going to
            // the network.
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to an external browser.
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
    }

    /**
     * Null and size zero are both treated as empty.
     */
    public static boolean isEmpty(List<?> list) {
        return list == null || list.size() == 0;
    }
}
