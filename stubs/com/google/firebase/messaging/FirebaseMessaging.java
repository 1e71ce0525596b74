// Stand-in for firebase-messaging: it needs Google Play services and Google's servers (measured: getInstance
// throws), so it cannot work here. Only the members the app calls; no push token ever arrives.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Task<String> token = new Task<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** The registration token; it needs Google's servers, so the task stays pending. */
    public Task<String> getToken() {
        return token;
    }
}
