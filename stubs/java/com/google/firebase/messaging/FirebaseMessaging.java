// Stand-in for Firebase Cloud Messaging (FCM push token), not served; only the members the SDK calls.
package com.google.firebase.messaging;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The token is derived from the app package and the device's ANDROID_ID, so it stays the same for
 * one app on one device, like a real registration token.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        try {
            // Without initializeApp the failure arrives in the task, whereas the real getInstance
            // throws IllegalStateException.
            Context context = FirebaseApp.getInstance().getApplicationContext();
            String seed = context.getPackageName() + "/"
                    + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String id = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
            return new Task<>(id.substring(0, 11) + ":APA91b" + id, null);
        } catch (RuntimeException e) {
            return new Task<>(null, e);
        }
    }
}
