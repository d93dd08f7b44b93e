/*
 * Static helpers supply the app's version and the base URL of the server API. getAppConfig uses
 * both to fetch the configuration through JSONRequest, which appends the parameters as a query
 * string, sends a GET, and either maps a 2xx body onto AppConfig or throws.
 */
package com.lorsavia.android.TheDirector.services;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Pair;

import com.lorsavia.android.TheDirector.GtxApplication;
import com.lorsavia.android.TheDirector.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to wrap up web service calls
 */

public class GtxService {
    /**
     * null or "name" returns versionName, and "code" returns versionCode as text, both
     * case-insensitively, so "CODE" also works. Any other field, or any exception while reading
     * the package info, gives null.
     */
    public static String getVersionInfo(String field) {
    	try {
            final Context context = GtxApplication.getInstance().getApplicationContext();

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    		if (field == null || field.equalsIgnoreCase("name")) {
                return packageInfo.versionName;
            } else if (field.equalsIgnoreCase("code")) {
                return packageInfo.versionCode + "";
            }
    	} catch (Exception e) {
            return null;
        }
    	return null;
    }

    public static String getVersion() {
    	return getVersionInfo(null);
    }

    /**
     * Joins the hubUrl and collectionUrl string resources and "/gtxapi/" with no separator between
     * them, so callers append only an endpoint name such as "products".
     */
    public static String getGtxapiUrl() {
        return GtxApplication.getAppContext().getString(R.string.hubUrl) +
                GtxApplication.getAppContext().getString(R.string.collectionUrl) +
                "/gtxapi/";
    }

    // get SDK configuration settings
    public AppConfig getAppConfig() throws Exception {
        String url = getGtxapiUrl()+"appConfig";

        JSONRequest<AppConfig> request = new JSONRequest<>();
        GtxApplication application = GtxApplication.getInstance();
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("app", "true"));
        params.add(new Pair<>("platform", "android"));
        params.add(new Pair<>("phoneId", application.getAppDeviceId()));
        if (GtxService.getVersion() != null) {
            params.add(new Pair<>("version", GtxService.getVersion()));
        }
        params.add(new Pair<>("store", "google"));

        return request.fetch(url, params, AppConfig.class);
    }
}
