/*
 * WebView subclass that sends every resource request through the cache interceptor. It turns
 * vertical scroll changes into down or up events. It launches page file choosers through the host
 * activity and completes them when that activity forwards onActivityResult. The host must call
 * onActivityResult and onDestroy.
 */
package com.lanrato.riversdk.core.webveiew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptorInst;

/**
 * The SDK's WebView: requests go through the offline cache, vertical scrolling is reported to the
 * ScrollListener, and page file choosers are answered through onActivityResult.
 */
public class SDKWebView extends WebView {
    /**
     * Request code for the chooser launch; onActivityResult acts only on results carrying it.
     */
    private static final int REQUEST_FILE_CHOOSER = 0x5eb;

    public interface ScrollListener {
        void onScrollDown();

        void onScrollUp();
    }

    private ScrollListener scrollListener;
    private ValueCallback<Uri[]> filePathCallback;

    @SuppressLint("SetJavaScriptEnabled")
    public SDKWebView(final Activity activity) {
        super(activity);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // When the interceptor returns null, the WebView loads the resource from the
                // network as usual.
                return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // Kept until the activity result arrives. Returning true tells the WebView that
                // this callback will be answered.
                filePathCallback = callback;
                activity.startActivityForResult(params.createIntent(), REQUEST_FILE_CHOOSER);
                return true;
            }
        });
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void load(String url) {
        loadUrl(url);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The t values are vertical offsets. For example, oldt 80 and t 120 reports down, 120 to
        // 80 reports up, and a horizontal-only scroll with t equal to oldt reports nothing.
        if (scrollListener != null && t != oldt) {
            if (t > oldt) {
                scrollListener.onScrollDown();
            } else {
                scrollListener.onScrollUp();
            }
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FILE_CHOOSER && filePathCallback != null) {
            // parseResult yields null when the chooser was cancelled, which tells the page that no
            // file was chosen. The callback is then cleared so that one request is answered once.
            filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            filePathCallback = null;
        }
    }

    public void onDestroy() {
        // Detaching from the parent before destroy keeps the layout from holding a destroyed view.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        stopLoading();
        destroy();
    }
}
