// Stand-in of Google Play services' advertising id (ad services are not rebuilt here): an id made
// once per install.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import installid.InstallId;

public class AdvertisingIdClient {
    /**
     * Never throws, even on the main thread, unlike Play services.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        return new Info(InstallId.get(context, "gps_adid"));
    }

    public static class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
