/*
 * Wraps Google sign-in and the FCM token for the page bridge. Sign-in takes two steps:
 * KJSDDNC_ShowLogin stores the callback and starts the sign-in activity, then the activity's
 * onActivityResult must forward to KJSDDNC_OnActivityResult, which hands the account's ID token to
 * that stored callback. Both callbacks fire only on success; a failed sign-in or token task calls
 * nothing.
 */
package com.dormevik.cmosdadfffs;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Google sign-in and the Firebase Messaging token for the bridge.
 */
public class KJSDDNC_Firebase {
    public interface KJSDDNC_Callback {
        void OnResult(String value);
    }

    /**
     * Ties the sign-in result back to this class; results with other request codes are ignored.
     */
    private static final int RC_SIGN_IN = 9001;

    private final Activity _KJSDDNC_activity;

    /**
     * Only the latest login callback is kept, so a second ShowLogin before the result arrives
     * replaces the first.
     */
    private KJSDDNC_Callback _KJSDDNC_loginCallback;

    public KJSDDNC_Firebase(Activity activity) {
        _KJSDDNC_activity = activity;
        // Initialising here, before any bridge call, lets FirebaseMessaging.getInstance work later
        // in KJSDDNC_GetToken.
        FirebaseApp.initializeApp(activity);
    }

    public void KJSDDNC_ShowLogin(KJSDDNC_Callback callback) {
        _KJSDDNC_loginCallback = callback;
        Intent intent = GoogleSignIn.getClient(_KJSDDNC_activity, GoogleSignInOptions.DEFAULT_SIGN_IN).getSignInIntent();
        _KJSDDNC_activity.startActivityForResult(intent, RC_SIGN_IN);
    }

    /**
     * Handed the activity's onActivityResult: a sign-in result calls the login callback with the account's ID token.
     */
    public void KJSDDNC_OnActivityResult(int requestCode, Intent data) {
        if (requestCode == RC_SIGN_IN && _KJSDDNC_loginCallback != null) {
            GoogleSignIn.getSignedInAccountFromIntent(data)
                    .addOnSuccessListener(account -> _KJSDDNC_loginCallback.OnResult(account.getIdToken()));
        }
    }

    public void KJSDDNC_GetToken(KJSDDNC_Callback callback) {
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(callback::OnResult);
    }
}
