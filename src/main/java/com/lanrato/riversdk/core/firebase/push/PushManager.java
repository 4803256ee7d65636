/*
 * Lazy singleton that fetches the Firebase Cloud Messaging token. It initializes Firebase on the
 * given activity, requests the token, and reports the token or a failure through its own
 * PushCallback.
 */
package com.lanrato.riversdk.core.firebase.push;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Fetches the FCM registration token of this app install.
 */
public class PushManager {
    private static final String TAG = "PushManager";

    /**
     * volatile together with the double check in getInstance means only one instance is built,
     * even when first calls race.
     */
    private static volatile PushManager instance;

    public static PushManager getInstance() {
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager();
                }
            }
        }
        return instance;
    }

    public void fetchToken(Activity activity, final PushCallback<String> callback) {
        // Firebase is initialized first so that FirebaseMessaging.getInstance has a default app to
        // use.
        FirebaseApp.initializeApp(activity);
        // The listener is scoped to the activity, so the Tasks API removes it once the activity
        // stops and a late result is then not delivered.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(activity, new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // A successful task with a null token is treated as a failure.
                if (task.isSuccessful() && task.getResult() != null) {
                    LogHelper.d(TAG, "fetchToken token=" + task.getResult());
                    callback.onSuccess(task.getResult());
                } else {
                    // Failures always use code -1, and the message includes the exception's text,
                    // which reads "null" when the task has no exception.
                    callback.onFailed(-1, "fetchToken failed: " + task.getException());
                }
            }
        });
    }

    public interface PushCallback<T> {
        void onSuccess(T token);

        void onFailed(int code, String message);
    }
}
