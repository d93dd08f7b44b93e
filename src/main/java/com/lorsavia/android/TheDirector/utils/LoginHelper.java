/*
 * Holds the login URL, success URL and expiry days for one login flow, and sets the application's
 * global access end date.
 */
package com.lorsavia.android.TheDirector.utils;

import com.lorsavia.android.TheDirector.GtxApplication;

import java.util.Calendar;

public class LoginHelper {

    public String url;
    public String successUrl;
    public int daysUntilExpire;

    public String getUrl() {
        return url;
    }

    public String getSuccessUrl() {
        return successUrl;
    }

    public int getDaysUntilExpire() {
        return daysUntilExpire;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSuccessUrl(String successUrl) {
        this.successUrl = successUrl;
    }

    public void setDaysUntilExpire(int daysUntilExpire) {
        this.daysUntilExpire = daysUntilExpire;
    }

    /**
     * A new helper has no URLs and zero expiry days until the setters fill it.
     */
    public LoginHelper() {
        url = null;
        successUrl = null;
        daysUntilExpire = 0;

    }

    /**
     * Calendar.add rolls the month over, so 3 days from day 30 of a 31-day month gives day 2 of
     * the next month. Negative days give a date in the past.
     */
    public static void setGlobalAccess(int days) {

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, days);
        GtxApplication.getInstance().setRefUrlAccessEndDate(cal.getTime());
    }

}
