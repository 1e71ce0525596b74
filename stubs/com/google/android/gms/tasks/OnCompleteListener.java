// Stand-in for firebase-messaging: it needs Google Play services and Google's servers (measured: getInstance
// throws), so it cannot work here. Only the members the app calls; no push token ever arrives.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
