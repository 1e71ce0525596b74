// Stand-in for firebase-messaging: it needs Google Play services and Google's servers (measured: getInstance
// throws), so it cannot work here. Only the members the app calls; no push token ever arrives.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    /** Without the project's Firebase settings there is nothing to configure; later calls return the same app. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        // Never null; the real call gives null without settings.
        if (instance == null) instance = new FirebaseApp();
        return instance;
    }
}
