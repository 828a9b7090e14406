/*
 * Keeps the application context and the main activity in static fields that KJSDDNC_MainActivity
 * sets in onCreate, and reads manifest meta-data through them. Every helper here goes through
 * KJSDDNC_AppContext, so none of them may run before it is set.
 */
package com.dormevik.cmosdadfffs;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The app's global context: set by the main activity when it is created.
 */
public class KJSDDNCContext {
    public static Context KJSDDNC_AppContext;

    public static KJSDDNC_MainActivity KJSDDNC_AppActivity;

    /**
     * The manifest meta-data value of name as a string, "" when it is absent.
     */
    public static String GetMetaData(String name) {
        try {
            Bundle metaData = KJSDDNC_AppContext.getPackageManager().getApplicationInfo(
                    KJSDDNC_AppContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A missing meta-data Bundle and a missing key both end up as "".
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
