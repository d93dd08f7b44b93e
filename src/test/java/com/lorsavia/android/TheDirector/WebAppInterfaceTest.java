/*
 * Robolectric tests of the actions the hub page sends through the Android bridge. openLink takes a
 * JSON object whose type picks open, login or share; showToast shows text. Each test starts the
 * hub and MainActivity and takes the bridge from the WebView. Started activities are read from
 * MainActivity's shadow rather than run, except the login browser. That browser is built from its
 * intent so the login can be followed through to the reload.
 */
package com.lorsavia.android.TheDirector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.lorsavia.android.TheDirector.activities.BrowserActivity;
import com.lorsavia.android.TheDirector.activities.MainActivity;
import com.lorsavia.android.TheDirector.webapp.WebAppInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebAppInterfaceTest {
    GtxApplication app;
    MainActivity main;
    WebAppInterface page;

    @Before
    public void start() throws Exception {
        app = (GtxApplication) RuntimeEnvironment.getApplication();
        Start.startHub(app);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = (WebAppInterface) shadowOf(main.webView).getJavascriptInterface("Android");
    }

    @Test
    public void openShowsTheInAppBrowserWithoutChrome() {
        // Without the com.android.chrome package installed, open falls back to BrowserActivity
        // with the URL in URLKEY.
        page.openLink("{\"type\":\"open\",\"url\":\"https://example.org/a\"}");
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://example.org/a", started.getStringExtra("URLKEY"));
    }

    @Test
    public void openUsesAChromeCustomTabInTheAppsColour() {
        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        shadowOf(app.getPackageManager()).installPackage(chrome);
        // The colour stored on the application, which MainActivity normally sets from the app
        // config, becomes the custom tab's toolbar colour.
        app.setStatusbarColor(0xFF123456);
        page.openLink("{\"type\":\"open\",\"url\":\"https://example.org/a\"}");
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("com.android.chrome", started.getPackage());
        assertEquals("https://example.org/a", started.getDataString());
        assertEquals(0xFF123456, started.getIntExtra("android.support.customtabs.extra.TOOLBAR_COLOR", 0));
    }

    @Test
    public void loginGrantsAccessForItsDaysOnceTheSuccessUrlIsReached() {
        page.openLink("{\"type\":\"login\",\"url\":\"https://example.org/login\",\"successUrl\":\"https://example.org/welcome\",\"expirationDays\":30}");
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Login starts the browser for a result with request code 1, the code MainActivity's
        // onActivityResult checks.
        assertEquals(1, started.requestCode);
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, started.intent).setup().get();
        assertEquals("https://example.org/login", shadowOf(browser.webView).getLastLoadedUrl());

        Start.pageFinished(browser.webView, "https://example.org/forgot");
        assertNull(app.getRefUrlAccessEndDate());
        assertFalse(browser.isFinishing());

        // The success URL with a query appended matches by prefix. Access then ends expirationDays
        // from now: 30 × 86400000 ms, rounded to whole days to absorb the time the test takes.
        Start.pageFinished(browser.webView, "https://example.org/welcome?user=1");
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        long days = Math.round((app.getRefUrlAccessEndDate().getTime() - System.currentTimeMillis()) / 86400000.0);
        assertEquals(30, days);
        // The end is also saved as millisecond text under rfaEnd in TtyPrefs, the form AppTest
        // reads back.
        assertEquals(String.valueOf(app.getRefUrlAccessEndDate().getTime()),
                app.getSharedPreferences("TtyPrefs", 0).getString("rfaEnd", null));

        // Delivering RESULT_OK to MainActivity reloads the hub page exactly once.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(1, shadowOf(main.webView).getReloadInvocations());
    }

    @Test
    public void shareOffersTheUrlThroughAChooser() {
        page.openLink("{\"type\":\"share\",\"url\":\"https://example.org/s\"}");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text sits in the intent wrapped inside the chooser's EXTRA_INTENT.
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://example.org/s", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void showToastShowsTheText() {
        page.showToast("Saved for later");
        assertEquals("Saved for later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badJsonOrAnUnknownTypeStartsNothing() {
        page.openLink("{\"type\":");
        page.openLink("{\"type\":\"print\",\"url\":\"https://example.org/a\"}");
        // Both the malformed JSON and the unknown type are dropped without an exception leaving
        // openLink and without starting any activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
