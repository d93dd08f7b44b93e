/*
 * Robolectric tests of the start path against a local content hub started before each test. They
 * cover MainActivity's URL and bridge, status bar colouring in day and night configurations, how a
 * saved access end is read back from preferences, and JSONRequest's query encoding and error text.
 * Background results are awaited with Start.waitFor, which pumps the main looper so that
 * BackgroundTask's onPostExecute gets to run.
 */
package com.lorsavia.android.TheDirector;

import static com.lorsavia.android.TheDirector.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.util.Pair;

import androidx.core.view.WindowCompat;

import com.lorsavia.android.TheDirector.activities.MainActivity;
import com.lorsavia.android.TheDirector.services.AppConfig;
import com.lorsavia.android.TheDirector.services.GtxService;
import com.lorsavia.android.TheDirector.services.JSONRequest;
import com.lorsavia.android.TheDirector.services.WSBase;
import com.lorsavia.android.TheDirector.webapp.WebAppInterface;

import hub.ContentHub;

import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    GtxApplication app;
    ContentHub hub;

    @Before
    public void startHub() throws Exception {
        app = (GtxApplication) RuntimeEnvironment.getApplication();
        hub = Start.startHub(app);
    }

    @Test
    public void startShowsTheHubPageWithTheBridge() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(app.getString(R.string.hubUrl) + app.getString(R.string.collectionUrl),
                shadowOf(main.webView).getLastLoadedUrl());
        assertTrue(shadowOf(main.webView).getJavascriptInterface("Android") instanceof WebAppInterface);
    }

    @Test
    public void appConfigColoursTheStatusBarAndTheAppKeepsIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The application's colour starts at 0, so a non-zero value shows onPostExecute has run;
        // waiting on it avoids reading the window before the background fetch is done.
        assertTrue(waitFor(() -> app.getStatusbarColor() != 0));
        assertEquals(Color.parseColor("#F2C14E"), main.getWindow().getStatusBarColor());
        assertEquals(Color.parseColor("#F2C14E"), app.getStatusbarColor());
        // A true flag means the hub's default-mode text style is "dark", which MainActivity maps
        // to a light status bar appearance with dark icons.
        assertTrue(WindowCompat.getInsetsController(main.getWindow(), main.getWindow().getDecorView()).isAppearanceLightStatusBars());
    }

    @Test
    @Config(qualifiers = "night")
    public void appConfigInDarkModeTakesTheDarkColourAndStyle() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(waitFor(() -> app.getStatusbarColor() != 0));
        assertEquals(Color.parseColor("#10243E"), main.getWindow().getStatusBarColor());
        assertFalse(WindowCompat.getInsetsController(main.getWindow(), main.getWindow().getDecorView()).isAppearanceLightStatusBars());
    }

    @Test
    public void savedAccessEndIsReadBackAsMillisAndUnparsableTextIsLeftOut() {
        // The end is stored as millisecond text; 86400000 reads back as the instant one day after
        // the epoch.
        app.getPreferenceEditor().putString("rfaEnd", "86400000").commit();
        app.loadPreferences();
        assertEquals(new Date(86400000L), app.getRefUrlAccessEndDate());

        // Cleared first so that the null below shows the unparsable value was skipped, not merely
        // that the earlier date was kept.
        app.refUrlAccessEndDate = null;
        app.getPreferenceEditor().putString("rfaEnd", "next week").commit();
        app.loadPreferences();
        assertNull(app.getRefUrlAccessEndDate());
    }

    @Test
    public void fetchEncodesTheQueryIgnoresUnknownKeysAndThrowsTheHubsErrorMessage() throws Exception {
        String api = GtxService.getGtxapiUrl();
        // The value holds a space and an ampersand. The recorded request shows them form-encoded
        // as + and %26, so the ampersand cannot split the parameter.
        AppConfig config = new JSONRequest<AppConfig>().fetch(api + "appConfig", List.of(new Pair<>("q", "a b&c")), AppConfig.class);
        assertEquals("#F2C14E", config.getStatusbarColorDefault());
        assertTrue(hub.requests.contains(app.getString(R.string.collectionUrl) + "/gtxapi/appConfig?q=a+b%26c"));
        try {
            new JSONRequest<WSBase>().fetch(api + "nothing", null, WSBase.class);
            fail();
        } catch (Exception e) {
            // The thrown message is the hub's error text, a colon and the HTTP status 404.
            assertEquals("no such page: " + app.getString(R.string.collectionUrl) + "/gtxapi/nothing:404", e.getMessage());
        }
    }
}
