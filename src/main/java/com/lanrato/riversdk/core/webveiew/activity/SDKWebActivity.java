/*
 * Activity that shows an SDK web page. It copies its intent extras into a DataBundle for a
 * WebContentView and forwards every lifecycle step, activity result, new intent and back press to
 * it. Around that, it tells the WEBVIEW ShowViewCallback that the page was shown on create and
 * dismissed on destroy.
 */
package com.lanrato.riversdk.core.webveiew.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.core.webveiew.view.WebContentView;

/**
 * Hosts the SDK pages: a WebContentView loading the "URL" extra, which receives this activity's
 * lifecycle. The WEBVIEW callback hears onViewShow when the page opens and onViewDismiss when it
 * closes.
 */
public class SDKWebActivity extends Activity {

    private IView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataBundle dataBundle = new DataBundle();
        dataBundle.putBundle(getIntent().getExtras());
        contentView = new WebContentView(this, dataBundle);
        // The content view is driven by hand from each activity callback, so it must receive
        // onCreate before any other step.
        contentView.onCreate(this);
        ShowViewCallback callback = getViewCallback();
        if (callback != null) {
            callback.onViewShow();
        }
    }

    private ShowViewCallback getViewCallback() {
        // Returns null when no WEBVIEW callback is registered, which every caller checks for.
        return (ShowViewCallback) SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW);
    }

    @Override
    protected void onStart() {
        super.onStart();
        contentView.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        contentView.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        contentView.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        contentView.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        contentView.onStop(this);
    }

    @Override
    protected void onDestroy() {
        // The content view is torn down before the activity's own onDestroy runs.
        contentView.onDestroy(this);
        super.onDestroy();
        ShowViewCallback callback = getViewCallback();
        if (callback != null) {
            // A registration serves one page: a later page opened without one reports nothing.
            SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, null);
            // The callback hears the dismissal after its registration has already been cleared.
            callback.onViewDismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results, such as a file chooser's, which the content view must route to its web
        // view.
        contentView.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        contentView.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back closes the activity only if the content view finishes it.
        contentView.onBackPressed();
    }
}
