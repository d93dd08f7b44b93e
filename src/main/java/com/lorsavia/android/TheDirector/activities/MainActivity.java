/*
 * Builds the app's main screen in code: a JavaScript-enabled WebView carrying a WebAppInterface
 * named "Android", pointed at the hub URL plus the collection path. Three steps then run
 * independently. The first page finish starts the product load through GtxApplication, and a
 * background fetch of the app config recolours the status bar. A RESULT_OK for request code 1
 * reloads the page. The status bar colour stored on GtxApplication is the state this screen shares
 * with the rest of the app.
 */
package com.lorsavia.android.TheDirector.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.view.WindowCompat;

import com.lorsavia.android.TheDirector.GtxApplication;
import com.lorsavia.android.TheDirector.R;
import com.lorsavia.android.TheDirector.services.AppConfig;
import com.lorsavia.android.TheDirector.services.GtxService;
import com.lorsavia.android.TheDirector.utils.BackgroundTask;
import com.lorsavia.android.TheDirector.webapp.WebAppInterface;

import org.json.JSONArray;

/**
 * Shows the content hub page with the WebAppInterface bridge, loads the products once the page has
 * finished loading, and colours the status bar from the hub's appConfig.
 */
public class MainActivity extends Activity {

    public WebView webView;
    /**
     * Set on the first page finish and never cleared, so later finishes, such as the reload after
     * a login, do not load the products again.
     */
    public boolean productsLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (!productsLoaded) {
                    productsLoaded = true;
                    GtxApplication.getInstance().loadProducts(MainActivity.this, webView, new JSONArray());
                }
            }
        });
        setContentView(webView);
        webView.loadUrl(getString(R.string.hubUrl) + getString(R.string.collectionUrl));
        applyAppConfig();
    }

    // The status bar takes the hub's colour for the current mode; a failed fetch changes nothing.
    public void applyAppConfig() {
        // Night mode is read once on the main thread before the task starts, so the background
        // step only chooses between the config's dark and default values.
        final boolean night = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
        new BackgroundTask(this) {
            // Stays null if the fetch fails or Color.parseColor rejects the text, since both throw
            // into the catch below. onPostExecute takes that null as the sign to leave the window
            // untouched.
            public Integer color;
            public boolean darkIcons;

            @Override
            public void doInBackground() {
                try {
                    AppConfig config = new GtxService().getAppConfig();
                    color = Color.parseColor(night ? config.getStatusbarColorDark() : config.getStatusbarColorDefault());
                    // Only the exact text "dark" gives true, which setAppearanceLightStatusBars
                    // turns into dark icons; any other or missing style keeps light icons.
                    darkIcons = "dark".equals(night ? config.getDarkModeTextStyle() : config.getDefaultModeTextStyle());
                } catch (Exception e) {
                    Log.e("MainActivity", "Error getting the app config", e);
                }
            }

            @Override
            public void onPostExecute() {
                if (color != null) {
                    getWindow().setStatusBarColor(color);
                    WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
                            .setAppearanceLightStatusBars(darkIcons);
                    // Kept on the application so the page bridge can reuse it, for example as the
                    // toolbar colour of links it opens.
                    GtxApplication.getInstance().setStatusbarColor(color);
                }
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the login page (BrowserHelper.openLoginPage) granted access: the hub page shows it
        if (requestCode == 1 && resultCode == RESULT_OK) {
            webView.reload();
        }
    }
}
