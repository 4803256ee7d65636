/*
 * Minimal demo host for the global SDK: creates the API object for the "global" platform, requests
 * SDK init and forwards each lifecycle event, new intent and activity result to it.
 */
package com.lanrato.riversdk.demo.global;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;

import java.util.Map;

/**
 * Shortest start of the "global" SDK: init, then the activity lifecycle forwarded.
 */
public class GlobalDemoActivity extends Activity {

    public static final String TAG = "GlobalDemoActivity";
    private RiverSDKApi riverSDKApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        riverSDKApi = new RiverSDKApi("global");
        // The init result is only logged, with the status code and map printed as received.
        riverSDKApi.sqSDKInit(this, new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> result) {
                Log.i(TAG, "sqSDKInit status=" + statusCode + " " + result);
            }
        });
        // Forwarded right after init is requested; the demo does not wait for the init callback
        // first.
        riverSDKApi.onCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every forward follows the super call, so the Activity's own state change comes first.
        riverSDKApi.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        riverSDKApi.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        riverSDKApi.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        riverSDKApi.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        riverSDKApi.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on unfiltered, together with this activity; picking out the SDK's
        // own results is left to the API.
        riverSDKApi.onActivityResult(this, requestCode, resultCode, data);
    }
}
