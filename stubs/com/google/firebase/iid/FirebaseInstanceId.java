// Stand-in for firebase-messaging: it needs Google Play services and Google's servers (measured: getInstance
// throws), so it cannot work here. Only the members the app calls; no push token ever arrives.
// (The old instance-id API, called by CeibaiiApp of another version.)
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** No token without Google's servers: null, as the real call answers before one arrives. */
    public String getToken() {
        return null;
    }
}
