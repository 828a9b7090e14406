/*
 * Collects the Adjust app token from manifest meta-data, plus the Google advertising ID and the
 * OAID, all through the shared application context.
 */
package com.dormevik.cmosdadfffs;

import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import oaid.OaidClient;

public class KJSDDNC_AdjustUtil {
    public static String KJSDDNC_GetAdjustToken() {
        return KJSDDNCContext.GetMetaData("adjust_token");
    }

    public static String KJSDDNC_GetGoogleAdId() {
        try {
            // This call blocks and refuses to run on the main thread; that failure, like any
            // other, is logged and becomes "".
            return AdvertisingIdClient.getAdvertisingIdInfo(KJSDDNCContext.KJSDDNC_AppContext).getId();
        } catch (Exception e) {
            Log.e("KJSDDNC_APP_DATA", "GetGoogleAdId failure: ", e);
            return "";
        }
    }

    public static String KJSDDNC_GetOaid() {
        return OaidClient.getOaid(KJSDDNCContext.KJSDDNC_AppContext);
    }
}
