/*
 * Bridge exposed to page JavaScript in a WebView. Simple calls store a subscriber id or show a
 * toast. openLink parses a JSON message and sends it by its "type" field: purchases and restores
 * go to the application's in-app purchase service, "open" goes to BrowserHelper.openUrl, "login"
 * stores a LoginHelper on the application and then opens the login page, and "share" sends text to
 * the chooser. Every JSON or runtime error is caught and logged, so the page never sees a failure.
 */
package com.lorsavia.android.TheDirector.webapp;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.lorsavia.android.TheDirector.GtxApplication;
import com.lorsavia.android.TheDirector.services.GtxInAppPurchaseService;
import com.lorsavia.android.TheDirector.utils.BrowserHelper;
import com.lorsavia.android.TheDirector.utils.LoginHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class WebAppInterface {

    public Context context;

    /**
     * Instantiate the interface and set the context
     */
    public WebAppInterface(Context c) {
        context = c;
    }

    @JavascriptInterface
    public void setAppSubscriberId(String subscriberId) {
        Log.d("WebAppInterface","ssp recd subid:"+subscriberId);
        GtxApplication.getInstance().setSubscriberId(subscriberId);
    }

    /**
     * Show a toast from the web page
     */
    @JavascriptInterface
    public void showToast(String toast) {
        // Toast.makeText is called straight from the bridge thread, so the context must allow
        // showing a toast from there.
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
    }


    @JavascriptInterface
    public void openLink(String jsonData) {
        GtxApplication app = GtxApplication.getInstance();


        try {
            JSONObject json = new JSONObject(jsonData);
            // A message without "type" throws JSONException and is only logged, so nothing
            // happens.
            String type = json.getString("type");
            Log.i("WebAppInterface", "type: "+type);
            if (type.equalsIgnoreCase("purchase")) {

                final String pType = json.getString("productType");
                final String pid = json.getString("productId");
                Log.i("WebAppInterface", "pid: "+pid+" pType: "+pType);
                final GtxInAppPurchaseService gtxInAppPurchaseService = app.getGtxInAppPurchaseService();
                // The purchase starts on the bridge thread, unlike restore below, which is posted
                // to the UI thread.
                gtxInAppPurchaseService.purchase(pid,pType);

            } else if (type.equalsIgnoreCase("restore")) {
                final GtxInAppPurchaseService gtxInAppPurchaseService = app.getGtxInAppPurchaseService();
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        gtxInAppPurchaseService.restore();
                    }
                });
            }

            // Every message, purchase and restore included, must carry "url". Without it getString
            // throws, and the error is logged after any purchase or restore has already started.
            String url = json.getString("url");
            if (type.equalsIgnoreCase("open")) {

                Log.i("WebAppInterface", "url: "+url);

                if (url == null) {
                    return;
                }
                BrowserHelper.openUrl(context, url);
            } else if (type.equalsIgnoreCase("login")) {


                Log.i("WebAppInterface", "url: "+url);

                if (url == null) {
                    return;
                }

                String success = json.getString("successUrl");
                // getInt also accepts a numeric string such as "7", but throws on a non-numeric
                // value before any helper is stored.
                int duration = json.getInt("expirationDays");
                LoginHelper helper = new LoginHelper();
                helper.setUrl(url);
                helper.setSuccessUrl(success);
                helper.setDaysUntilExpire(duration);
                // The helper is stored on the application before the login page opens, so it is in
                // place when that screen starts.
                app.setLoginHelper(helper);
                BrowserHelper.openLoginPage(context);

            } else if (type.equalsIgnoreCase("share")) {
                // For "share", the "url" field is sent as the plain text to share.
                BrowserHelper.shareText(context, url);

            } else {
                Log.w("WebAppInterface", "Type not supported: " + type);
            }

        } catch (JSONException e) {
            Log.e("WebAppInterface", "something is wrong json data "+jsonData+" "+e);
            e.printStackTrace();

        } catch (Exception e) {
            Log.e("WebAppInterface", "error : "+e);
            e.printStackTrace();

        }
    }
}
