/*
 * Forwards the page's analytics calls to FirebaseAnalytics, fetching the instance through the
 * shared application context on every call.
 */
package com.dormevik.cmosdadfffs;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.google.firebase.analytics.FirebaseAnalytics;

public class KJSDDNC_FirebaseAnalytics {
    /**
     * getInstance returns the same singleton each time, so fetching it per call only costs a
     * lookup.
     */
    private static FirebaseAnalytics KJSDDNC_Analytics() {
        return FirebaseAnalytics.getInstance(KJSDDNCContext.KJSDDNC_AppContext);
    }

    /**
     * Logs the event with params, or none when params is null, as a Bundle of strings.
     */
    public static void KJSDDNC_FirebaseLogEvent(String eventName, JSONObject params) {
        Bundle bundle = new Bundle();
        if (params != null) {
            for (String key : params.keySet()) {
                // Every value goes in through getString, so a number param such as 3 is logged as
                // the string "3", never as a numeric parameter.
                bundle.putString(key, params.getString(key));
            }
        }
        KJSDDNC_Analytics().logEvent(eventName, bundle);
    }

    public static void KJSDDNC_SetFirebaseUserProperty(String propertyName, String propertyValue) {
        KJSDDNC_Analytics().setUserProperty(propertyName, propertyValue);
    }

    public static void KJSDDNC_SetFirebaseUserId(String userId) {
        KJSDDNC_Analytics().setUserId(userId);
    }
}
