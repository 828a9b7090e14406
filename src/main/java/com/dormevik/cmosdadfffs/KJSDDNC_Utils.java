/*
 * Small device and storage helpers: string values kept in one private SharedPreferences file, the
 * app's version name, the user's first locale as a language tag, and the default time zone ID.
 */
package com.dormevik.cmosdadfffs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.Locale;
import java.util.TimeZone;

public class KJSDDNC_Utils {
    private static final String PREFS_NAME = "KJSDDNC_PREFS";

    private static SharedPreferences KJSDDNC_Prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The saved value of key, "" when none is saved.
     */
    public static String KJSDDNC_GetPrefs(Context context, String key) {
        return KJSDDNC_Prefs(context).getString(key, "");
    }

    public static void KJSDDNC_SavePrefs(Context context, String key, String value) {
        // apply writes to disk in the background, but the next KJSDDNC_GetPrefs call already sees
        // the new value.
        KJSDDNC_Prefs(context).edit().putString(key, value).apply();
    }

    public static String KJSDDNC_GetVersionName(Context context) {
        try {
            // versionName is null when the manifest does not set it, so callers can get null as
            // well as "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String KJSDDNC_GetCurLanguage(Context context) {
        // getLocales needs API 24; index 0 is the user's first preference, giving a tag such as
        // en-US.
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return locale.toLanguageTag();
    }

    public static String KJSDDNC_GetTimeZone() {
        // Gives a region ID such as Europe/Berlin rather than an offset.
        return TimeZone.getDefault().getID();
    }
}
