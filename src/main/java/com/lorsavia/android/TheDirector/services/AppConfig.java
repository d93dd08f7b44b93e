/*
 * Carries the app configuration that GtxService.getAppConfig fetches, with status bar colours and
 * text styles for default and dark mode as strings. JSONRequest turns off failure on unknown
 * properties, so response keys without a matching field are skipped, and keys missing from the
 * response leave their fields null.
 */
package com.lorsavia.android.TheDirector.services;

public class AppConfig extends WSBase {
    public String statusbarColorDefault;
    public String statusbarColorDark;
    public String defaultModeTextStyle;
    public String darkModeTextStyle;

    public AppConfig() {
    }

    public String getStatusbarColorDefault() {
        return statusbarColorDefault;
    }

    public void setStatusbarColorDefault(String statusbarColorDefault) { this.statusbarColorDefault = statusbarColorDefault; }

    public String getStatusbarColorDark() {
        return statusbarColorDark;
    }

    public void setStatusbarColorDark(String statusbarColorDark) { this.statusbarColorDark = statusbarColorDark; }

    public String getDefaultModeTextStyle() {
        return defaultModeTextStyle;
    }

    public void setDefaultModeTextStyle(String defaultModeTextStyle) {
        this.defaultModeTextStyle = defaultModeTextStyle;
    }

    public String getDarkModeTextStyle() {
        return darkModeTextStyle;
    }

    public void setDarkModeTextStyle(String darkModeTextStyle) { this.darkModeTextStyle = darkModeTextStyle; }
}
