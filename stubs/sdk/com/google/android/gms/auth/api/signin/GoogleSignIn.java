// Stand-in of Google sign-in (sign-in services are not rebuilt here). The sign-in screen is
// started with ACTION_SIGN_IN and returns the signed-in account's ID token as the extra
// EXTRA_ID_TOKEN of its result intent; a result without one is a failed sign-in.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public static final String EXTRA_ID_TOKEN = "idToken";

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /**
     * A missing token gives a task whose success listeners never run, where Google's task fails
     * with an ApiException.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        return new Task<>(idToken == null ? null : new GoogleSignInAccount(idToken));
    }
}
