// Stand-in of Firebase Messaging (not served here): the registration token is an id made once
// per install.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import installid.InstallId;

public class FirebaseMessaging {
    public static FirebaseMessaging getInstance() {
        // Not a singleton, unlike Firebase.
        return new FirebaseMessaging();
    }

    public Task<String> getToken() {
        return new Task<>(InstallId.get(FirebaseApp.getContext(), "fcm_token"));
    }
}
