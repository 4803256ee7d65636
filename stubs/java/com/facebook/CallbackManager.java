// Stand-in for the Facebook Android SDK (login part), not served; only the members the SDK calls.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Sign-in answers at once here, so no result is pending.
                    return false;
                }
            };
        }
    }
}
