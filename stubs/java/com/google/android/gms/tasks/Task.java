// Stand-in for Google Play services Tasks (used by the FCM stand-in), not served; only the members the SDK calls.
package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * An already finished task: a result, or the exception it failed with.
 */
public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    public Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public TResult getResult() {
        // Gives null for a failed task, where the real Task throws RuntimeExecutionException.
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
