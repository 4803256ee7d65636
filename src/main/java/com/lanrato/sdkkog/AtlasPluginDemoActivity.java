/*
 * Forwards the host activity's lifecycle, new intents and activity results to SqUtil.riverSDKApi.
 * Each method calls the superclass first, and the SDK is skipped until that field is set.
 */
package com.lanrato.sdkkog;

import android.app.Activity;
import android.content.Intent;

/**
 * The game's (Unity host) activity. Unity calls SqUtil.Init(this); once it has, the activity
 * lifecycle is forwarded to the SDK.
 */
public class AtlasPluginDemoActivity extends Activity {

    public static final String TAG = "AtlasPluginDemoActivity";

    @Override
    protected void onResume() {
        super.onResume();
        // The field stays null until SqUtil.Init has run, and these callbacks can fire before
        // that, as in the tests, where setup() resumes the activity before Init. Every forward is
        // therefore guarded.
        if (SqUtil.riverSDKApi != null) {
            SqUtil.riverSDKApi.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (SqUtil.riverSDKApi != null) {
            SqUtil.riverSDKApi.onPause(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (SqUtil.riverSDKApi != null) {
            SqUtil.riverSDKApi.onStop(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (SqUtil.riverSDKApi != null) {
            SqUtil.riverSDKApi.onDestroy(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (SqUtil.riverSDKApi != null) {
            // Only the intent is passed on here, not the activity.
            SqUtil.riverSDKApi.onNewIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (SqUtil.riverSDKApi != null) {
            // The request and result codes and the data go through unchanged, together with this
            // activity.
            SqUtil.riverSDKApi.onActivityResult(this, requestCode, resultCode, data);
        }
    }
}
