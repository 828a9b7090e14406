// Stand-in of the device's OAID service (ad services are not rebuilt here): an id made once per
// install.
package oaid;

import android.content.Context;

import installid.InstallId;

public class OaidClient {
    public static String getOaid(Context context) {
        return InstallId.get(context, "oaid");
    }
}
