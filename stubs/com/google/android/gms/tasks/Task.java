// Stand-in for firebase-messaging: it needs Google Play services and Google's servers (measured: getInstance
// throws), so it cannot work here. Only the members the app calls; no push token ever arrives.
package com.google.android.gms.tasks;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The result of an asynchronous call. The only task here is the push token, which never arrives: it stays pending. */
public class Task<TResult> {
    private final List<OnCompleteListener<TResult>> listeners = new CopyOnWriteArrayList<>();

    /** Kept until the task completes; a pending task never calls it. */
    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listeners.add(listener);
        return this;
    }

    public boolean isSuccessful() {
        return false;
    }

    public Exception getException() {
        return null;
    }

    public TResult getResult() {
        throw new IllegalStateException("Task is not yet complete");
    }
}
