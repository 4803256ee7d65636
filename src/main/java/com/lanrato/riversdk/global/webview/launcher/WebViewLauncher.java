/*
 * Maps a web page type to a URL and opens it either in SDKWebActivity or in an external browser.
 * The ACCOUNT and FAQ pages come from fixed server addresses. Every other type takes the Bundle's
 * "url" string. All of these pass through WebViewUrlBuilder, so they carry the signed session
 * parameters. openLink is the exception: it opens its URL exactly as given.
 */
package com.lanrato.riversdk.global.webview.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.webveiew.activity.SDKWebActivity;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.constant.GlobalApiConstants;
import com.lanrato.riversdk.global.webview.helper.WebViewUrlBuilder;

/**
 * Opens SDK pages in SDKWebActivity or in the browser. Menu and notification pages take their
 * URL from the Bundle key "url"; the activity receives the page as extra "URL".
 */
public class WebViewLauncher {
    private static final String TAG = "WebViewLauncher";
    /**
     * The name under which the page's script bridge object is exposed; it is sent to the activity
     * with every launch.
     */
    public static final String INJECT_OBJECT_NAME = "RiverSDK";

    public static String getWebUrl(Context context, WebViewUtil.WebType type, Bundle bundle) {
        switch (type) {
            case ACCOUNT:
                return WebViewUrlBuilder.buildLinkUrl(GlobalApiConstants.getPassportUrl() + GlobalApiConstants.PASSPORT_HOME_PAGE);
            case FAQ:
                return WebViewUrlBuilder.buildLinkUrl(GlobalApiConstants.getSupportUrl() + GlobalApiConstants.SUPPORT_PAGE);
            default:
                // A null Bundle gives a null URL; otherwise the value under "url" is built the
                // same way as the fixed pages.
                return bundle == null ? null : WebViewUrlBuilder.buildLinkUrl(bundle.getString("url"));
        }
    }

    public static void openWebViewByType(Activity activity, WebViewUtil.WebType type, Bundle bundle) {
        // openWebView(Activity, WebType, Bundle) delegates here, so both names behave the same.
        openWebView(activity, getWebUrl(activity, type, bundle));
    }

    public static void openWebView(Activity activity, WebViewUtil.WebType type, Bundle bundle) {
        openWebViewByType(activity, type, bundle);
    }

    public static void openLink(Activity activity, String url) {
        // The URL is not passed through WebViewUrlBuilder, so no session parameters or sign are
        // added.
        openWebView(activity, url);
    }

    /**
     * Unlike openBrowser, this method does not check the URL, so it starts the activity even with
     * a null or empty value.
     */
    public static void openWebView(Activity activity, String url) {
        LogHelper.i(TAG, "openWebView url=" + url);
        Intent intent = new Intent(activity, SDKWebActivity.class);
        intent.putExtra("URL", url);
        // The activity receives the bridge class as a name, along with the object name under which
        // that class is exposed to the page.
        intent.putExtra("JS_METHOD_CLASS_PATH", SDKJSMethod.class.getName());
        intent.putExtra("INJECT_OBJECT_NAME", INJECT_OBJECT_NAME);
        activity.startActivity(intent);
    }

    public static void openBrowser(Activity activity, WebViewUtil.WebType type, Bundle bundle) {
        String url = getWebUrl(activity, type, bundle);
        LogHelper.i(TAG, "openBrowser url=" + url);
        // The browser is opened only when a URL was produced, for example not when the Bundle was
        // null.
        if (StringUtils.isNotEmpty(url)) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
