// Stand-in for Google Play services Tasks (used by the FCM stand-in), not served; only the members the SDK calls.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
