/*
 * Drives the full app from standard input inside a Robolectric test, and its static helpers are
 * reused by the other tests for the same steps. Each input line is dispatched to the page bridge,
 * the messaging service or the open in-app browser. settle then runs the main looper one task at a
 * time. After each task, report prints whatever differs from the values it last printed. This
 * covers started activities, the in-app browser's page and result, reloads, status bar colour,
 * page scripts, toasts and the notification.
 */
package com.lorsavia.android.TheDirector;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;
import com.lorsavia.android.TheDirector.activities.BrowserActivity;
import com.lorsavia.android.TheDirector.activities.MainActivity;
import com.lorsavia.android.TheDirector.services.GtxFirebaseMessagingService;
import com.lorsavia.android.TheDirector.webapp.WebAppInterface;

import hub.ContentHub;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.function.BooleanSupplier;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start under Robolectric (see README): the content hub stand-in serves, GtxApplication
 * boots from the manifest on a device that has the Play Store's billing service, MainActivity
 * shows the hub page, and page calls read from standard input, one a line, reach the app as the
 * page, Firebase or the in-app browser would hand them in. After each it prints what the app did.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    static final String USAGE = "openLink <json> | setAppSubscriberId <id> | showToast <text> | push <json data> | token <t> | open <url>";

    GtxApplication app;
    MainActivity main;
    /**
     * Set when report sees BrowserActivity started and cleared once it finishes, so open lines
     * only work while an in-app browser is up.
     */
    ActivityController<BrowserActivity> browser;
    GtxFirebaseMessagingService messaging;
    // what was printed last, so that only changes are printed
    Object javascript, browserUrl, notification;
    /**
     * These start at 0, matching the app's unset colour and its empty toast and reload counts, so
     * nothing is printed until one changes.
     */
    int statusbarColor, toasts, reloads;

    @Test
    public void run() throws Exception {
        app = (GtxApplication) RuntimeEnvironment.getApplication();
        startHub(app);
        addPlayStore(app);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String url = shadowOf(main.webView).getLastLoadedUrl();
        // the WebView's fetch, which Robolectric leaves out
        String page = IOUtils.toString(new URL(url), StandardCharsets.UTF_8);
        System.out.println("MainActivity loads " + url + " (" + page.length() + " characters of HTML)");
        pageFinished(main.webView, url);
        settle();
        System.out.println("Page calls, one a line: " + USAGE);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Reads until end of input. Each line is split once at the first space, so an argument
        // such as JSON may itself contain spaces.
        for (String line; (line = in.readLine()) != null; ) {
            String[] call = line.trim().split(" ", 2);
            String arg = call.length > 1 ? call[1] : "";
            WebAppInterface bridge = (WebAppInterface) shadowOf(main.webView).getJavascriptInterface("Android");
            switch (call[0]) {
                case "openLink": bridge.openLink(arg); break;
                case "setAppSubscriberId": bridge.setAppSubscriberId(arg); break;
                case "showToast": bridge.showToast(arg); break;
                case "push": messaging().onMessageReceived(message(new JSONObject(arg))); break;
                case "token": messaging().onNewToken(arg); break;
                case "open":
                    if (browser == null) {
                        System.out.println("no in-app browser is open");
                    } else {
                        // Loading alone does not run the browser's client under Robolectric.
                        // Firing start and finish by hand is what lets a login reach its success
                        // URL.
                        browser.get().webView.loadUrl(arg);
                        pageFinished(browser.get().webView, arg);
                    }
                    break;
                // Blank lines skip settling and printing.
                case "": continue;
                default: System.out.println("unknown call; " + USAGE);
            }
            settle();
        }
    }

    /** The content hub stand-in, at the app's hubUrl setting. */
    public static ContentHub startHub(Context context) throws Exception {
        // Returns the hub so tests can inspect the requests and push tokens it recorded.
        return ContentHub.start(context.getString(R.string.hubUrl), context.getString(R.string.collectionUrl));
    }

    /** The device's part: the Play Store's billing service resolves. */
    public static void addPlayStore(Context context) {
        // Registers a service for the billing bind intent so that binding finds one. Without this
        // call billing stays unavailable, as BillingTest checks.
        ResolveInfo store = new ResolveInfo();
        store.serviceInfo = new ServiceInfo();
        store.serviceInfo.packageName = "com.android.vending";
        store.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), store);
    }

    /** The host's part of a page load: the WebView's client hears it start and finish. */
    public static void pageFinished(WebView webView, String url) {
        // Start comes before finish because BrowserActivity checks its success URL on start and
        // MainActivity loads products on finish.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }

    /** A Firebase message whose data is the JSON object's entries. */
    public static RemoteMessage message(JSONObject data) throws Exception {
        Bundle bundle = new Bundle();
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            bundle.putString(key, data.getString(key));
        }
        return new RemoteMessage(bundle);
    }

    /** Runs the main looper while background work goes on, until done() holds or 5 s have passed. */
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // Idles the main looper, then checks, every 20 ms, so results posted from background
        // threads get delivered. After 5000 ms it returns false instead of throwing, leaving the
        // caller's assertTrue to fail.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Created on first use, so a run without push or token lines never builds the service.
     */
    GtxFirebaseMessagingService messaging() {
        if (messaging == null) {
            messaging = Robolectric.buildService(GtxFirebaseMessagingService.class).create().get();
        }
        return messaging;
    }

    /** Runs the main looper task by task, printing what the app does, until 700 ms pass quietly. */
    void settle() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        boolean shown = false;
        // The quiet window restarts whenever a task runs or something is printed, so settling ends
        // only after 700 ms with neither. Replies arriving later are printed after the next input
        // line.
        for (long quiet = System.currentTimeMillis(); System.currentTimeMillis() - quiet < 700; Thread.sleep(20)) {
            // One task per pass so report can print between tasks, in the order things happen.
            boolean ran = !looper.isIdle();
            if (ran) {
                looper.runOneTask();
            }
            boolean reported = report();
            shown |= reported;
            if (reported || ran) {
                quiet = System.currentTimeMillis();
            }
        }
        if (!shown) {
            System.out.println("(the app showed nothing)");
        }
    }

    boolean report() {
        boolean any = false;
        // Drains every queued started activity; for a chooser, the wrapped intent's extras are
        // printed too.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; any = true) {
            Intent chosen = started.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("started " + started + " extras " + started.getExtras() + (chosen == null ? "" : " sharing " + chosen.getExtras()));
            if (BrowserActivity.class.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName())) {
                // Built from the started intent so open lines can drive its page; clearing
                // browserUrl makes its first page print.
                browser = Robolectric.buildActivity(BrowserActivity.class, started).setup();
                browserUrl = null;
            }
        }
        if (browser != null && browserUrl != shadowOf(browser.get().webView).getLastLoadedUrl()) {
            browserUrl = shadowOf(browser.get().webView).getLastLoadedUrl();
            System.out.println("BrowserActivity shows " + browserUrl);
            any = true;
        }
        if (browser != null && browser.get().isFinishing()) {
            Activity done = browser.get();
            System.out.println("BrowserActivity finished with " + (shadowOf(done).getResultCode() == Activity.RESULT_OK ? "RESULT_OK" : "no result")
                    + "; access ends " + app.getRefUrlAccessEndDate());
            // Hands the browser's result to MainActivity as the framework would, so a RESULT_OK
            // leads to the reload reported below.
            shadowOf(main).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            browser.pause().stop().destroy();
            browser = null;
            any = true;
        }
        if (reloads != shadowOf(main.webView).getReloadInvocations()) {
            reloads = shadowOf(main.webView).getReloadInvocations();
            System.out.println("MainActivity reloads the hub page");
            any = true;
        }
        if (statusbarColor != app.getStatusbarColor()) {
            statusbarColor = app.getStatusbarColor();
            // Masks off the alpha byte and prints the colour as six hex digits.
            System.out.println(String.format("status bar colour #%06X", main.getWindow().getStatusBarColor() & 0xFFFFFF));
            any = true;
        }
        if (javascript != shadowOf(main.webView).getLastEvaluatedJavascript()) {
            javascript = shadowOf(main.webView).getLastEvaluatedJavascript();
            System.out.println("to the page: " + javascript);
            any = true;
        }
        if (toasts != shadowOf(app).getShownToasts().size()) {
            toasts = shadowOf(app).getShownToasts().size();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            any = true;
        }
        // Only notification 1 is watched, the id PushTest shows the app posting under.
        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        if (notification != posted) {
            notification = posted;
            System.out.println("notification: " + posted.extras.getString(Notification.EXTRA_TITLE) + ": "
                    + posted.extras.getCharSequence(Notification.EXTRA_TEXT) + " (tap opens " + shadowOf(posted.contentIntent).getSavedIntent() + ")");
            any = true;
        }
        return any;
    }
}
