/*
 * Static helpers that open web content or a share chooser from a given Context. openUrl checks
 * whether the first listed browser package is installed: if it is, it builds a Custom Tabs view
 * intent pinned to that package, and if not, it starts BrowserActivity with the URL as an extra.
 * openLoginPage starts BrowserActivity in login mode for a result, and shareText sends plain text
 * through the system chooser. Each method returns true, so a caller learns of failure only through
 * a thrown exception.
 */
package com.lorsavia.android.TheDirector.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import com.lorsavia.android.TheDirector.GtxApplication;
import com.lorsavia.android.TheDirector.R;
import com.lorsavia.android.TheDirector.activities.BrowserActivity;
import com.lorsavia.android.TheDirector.activities.MainActivity;

public class BrowserHelper {
    public static String[] browserPackages = {"com.android.chrome",
            "com.google.android.apps.chrome"};


    /**
     * open url.
     * if chrome exists then open in custom tab otherwise open
     * in gtx controlled browser page
     */
    static public Boolean openUrl(Context context, String url) {

        PackageManager pm = context.getPackageManager();
        String packageName = null;

        // only the first listed package is checked
        for (int i = 0; i < browserPackages.length; i++) {
            try {
                pm.getPackageInfo(browserPackages[i], PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                // A missing first package ends the search at once, so packageName stays null and
                // the in-app browser path is taken.
                break;
            }
            packageName = browserPackages[i];
            break;
        }

        if (packageName == null) {
            Intent browserIntent = new Intent(context, BrowserActivity.class);
            // The URL travels under the "URLKEY" extra, which is the only data this fallback
            // intent carries.
            browserIntent.putExtra("URLKEY", url);
            context.startActivity(browserIntent);

            return true;
        }

        GtxApplication app = GtxApplication.getInstance();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Bundle sessionExtras = new Bundle();
        // The Custom Tabs protocol uses the presence of the SESSION extra, even with a null
        // binder, to mark the view intent as a custom tab request.
        sessionExtras.putBinder("android.support.customtabs.extra.SESSION", null);
        intent.putExtras(sessionExtras);

        // A colour of 0 is treated as unset, so no toolbar colour is sent and the browser keeps
        // its default.
        if (app.getStatusbarColor() != 0) {
            intent.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR", app
                    .getStatusbarColor());
        }

        intent.putExtra("android.support.customtabs.extra.SHARE_MENU_ITEM", true);
        intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);

        // The close button icon is decoded from resources on every call and passed as a Bitmap
        // extra.
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.arrow_back_24px);
        intent.putExtra("android.support.customtabs.extra.CLOSE_BUTTON_ICON", icon);

        // The start bundle applies a fade when the tab opens, while the end bundle below is sent
        // to the browser for its exit animation.
        Bundle startBundle = ActivityOptionsCompat.makeCustomAnimation(
                context, android.R.anim.fade_in,
                android.R.anim.fade_out).toBundle();

        Bundle endBundle = ActivityOptionsCompat.makeCustomAnimation(
                context, android.R.anim.fade_in, android.R.anim.fade_out)
                .toBundle();

        intent.putExtra("android.support.customtabs.extra.EXIT_ANIMATION_BUNDLE",
                endBundle);
        intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
        // Pinning the package keeps the intent from resolving to any other app that handles the
        // URL.
        intent.setPackage(packageName);

        intent.setData(Uri.parse(url));

        ContextCompat.startActivity(context, intent, startBundle);

        return true;
    }

    /**
     * open login page for details.
     */
    static public Boolean openLoginPage(Context context) {

        // The context must be a MainActivity; any other Context throws ClassCastException before
        // anything is started.
        MainActivity activity = (MainActivity) context;
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("TYPEKEY",
                "login");

        // Request code 1 is the code the result for this login flow comes back with in
        // MainActivity.
        activity.startActivityForResult(intent, 1);
        return true;
    }

    static public Boolean shareText(Context context, String text) {

        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, text);
        share.setType("text/plain");

        share.putExtra(Intent.EXTRA_TITLE, "Sharing ...");
        Log.i("BrowserHelper", "startActivity: " + share);

        // The chooser always opens, even when only one app could handle the share.
        context.startActivity(Intent.createChooser(share, "Check this out"));
        return true;
    }


}
