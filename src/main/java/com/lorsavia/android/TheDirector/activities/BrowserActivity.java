/*
 * Hosts a JavaScript-enabled WebView that shows either the page in the URLKEY extra or, when
 * TYPEKEY is "login", the login helper's page. Only in login mode does it watch each page start
 * for the helper's success URL. On a match it records access for the helper's number of days,
 * returns RESULT_OK and closes, which is the result MainActivity's onActivityResult waits for.
 */
package com.lorsavia.android.TheDirector.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorsavia.android.TheDirector.GtxApplication;
import com.lorsavia.android.TheDirector.utils.LoginHelper;

/**
 * The in-app browser: shows the URL in extra URLKEY, or with TYPEKEY "login" the login helper's
 * page, and grants access once the login reaches the helper's success URL.
 */
public class BrowserActivity extends Activity {

    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean login = "login".equals(getIntent().getStringExtra("TYPEKEY"));
        final LoginHelper helper = GtxApplication.getInstance().getLoginHelper();
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Matching is a prefix test, so the success URL with a query string appended still
                // counts. The check runs as a page starts, before it is drawn, so the success page
                // itself is not shown.
                if (login && url.startsWith(helper.getSuccessUrl())) {
                    LoginHelper.setGlobalAccess(helper.getDaysUntilExpire());
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        setContentView(webView);
        webView.loadUrl(login ? helper.getUrl() : getIntent().getStringExtra("URLKEY"));
    }
}
