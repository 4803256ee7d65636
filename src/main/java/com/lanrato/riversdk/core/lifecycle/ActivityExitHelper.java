/*
 * Handles back and close for an Activity that may show a WebView: back steps through the WebView's
 * history while it has any and finishes the Activity otherwise.
 */
package com.lanrato.riversdk.core.lifecycle;

import android.app.Activity;
import android.webkit.WebView;

public class ActivityExitHelper {
	public void handleBack(Activity activity, WebView webView) {
		if (webView == null) {
			finishActivity(activity);
		} else if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finishActivity(activity);
		}
	}

	public void finishActivity(Activity activity) {
		// An Activity that is already finishing is skipped, so it gets no second finish call.
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
	}

	public interface FinishCallback {
		void onFinished(String code, String data);
	}
}
