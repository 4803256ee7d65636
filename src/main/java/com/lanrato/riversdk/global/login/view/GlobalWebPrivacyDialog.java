/*
 * Shows the terms as a web page inside the agree/disagree dialog of its parent. The parent has
 * already set the content view, so the WebView can be found here.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.webkit.WebView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ConfirmCallback;
import com.lanrato.riversdk.global.constant.GlobalApiConstants;

/**
 * The terms as the passport server's privacy page, with agree / disagree buttons.
 */
public class GlobalWebPrivacyDialog extends PrivacyDialog {

    public GlobalWebPrivacyDialog(Activity activity, ConfirmCallback callback) {
        super(activity, callback, "g1_sdk_privacy_web_dialog");
        // The layout g1_sdk_privacy_web_dialog must contain a WebView with the id
        // g1_sdk_privacy_web.
        WebView webView = (WebView) findViewById(ResourceUtils.getResourceId(activity, "g1_sdk_privacy_web"));
        webView.loadUrl(GlobalApiConstants.getPassportUrl() + GlobalApiConstants.PRIVACY_POLICY);
    }
}
