// Stand-in helper of stubs/: an id made once per install and kept in the app's preferences,
// for the messaging and advertising-id stand-ins.
package installid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class InstallId {
    public static synchronized String get(Context context, String name) {
        SharedPreferences prefs = context.getSharedPreferences("stub_install_ids", Context.MODE_PRIVATE);
        String id = prefs.getString(name, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(name, id).apply();
        }
        return id;
    }
}
