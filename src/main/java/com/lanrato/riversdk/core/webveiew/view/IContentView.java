/*
 * Base for a view that hosts an SDKWebView inside an Activity and is configured entirely through a
 * DataBundle. At construction it builds an optional lifecycle presenter by reflection from a class
 * path in the bundle. Subclasses create the web view; initJSData must run after that, because it
 * needs sdkWebView to build a JS bridge object and inject it under a name taken from the bundle.
 * Each Activity lifecycle callback goes first to the presenter and then to the web view, skipping
 * whichever is absent. onCreate loads the bundle's URL, and scroll callbacks show or hide the
 * optional extend view.
 */
package com.lanrato.riversdk.core.webveiew.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.SDKConfigReader;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.lifecycle.ActivityLifecycleListener;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;

/**
 * 承载SDKWebView的内容view
 */
public abstract class IContentView extends IView implements SDKWebView.ScrollListener {

    public static final String TAG = "IContentView";

    /**
     * Created by subclasses in createSDKWebView; every use is null-checked, so any method called
     * before creation skips the web view without error.
     */
    protected SDKWebView sdkWebView;

    protected ActivityLifecycleListener activityPresenter;

    protected SDKJSMethod sdkJSMethod;

    /**
     * Never assigned in this class; it stays null unless a subclass sets it, and only then do
     * scroll events toggle it.
     */
    protected IExtendView extendView;

    protected DataBundle dataBundle;

    /**
     * 创建独立的SDKWebView
     */
    public abstract void createSDKWebView();

    /**
     * 将其他view添加到Activity中
     */
    public abstract void addChild(View view);

    public IContentView(Activity activity, DataBundle bundle) {
        super(activity);
        this.dataBundle = bundle;
        // Runs inside the constructor, so dataBundle must be assigned first; a subclass override
        // of createActivityPresenter runs before that subclass's own fields are initialized.
        createActivityPresenter();
    }

    protected void createActivityPresenter() {
        if (null != dataBundle) {
            String activityPresenterClassPath = dataBundle.getStringData("ACTIVITY_PRESENTER_CLASS_PATH");
            if (StringUtils.isNotEmpty(activityPresenterClassPath)) {
                Object activityPresenterObject = SDKConfigReader.newInstance(activityPresenterClassPath);
                if (null != activityPresenterObject) {
                    // This cast is unchecked, so a configured class that does not implement
                    // ActivityLifecycleListener throws ClassCastException here. An empty path or a
                    // null instance leaves the presenter null.
                    activityPresenter = (ActivityLifecycleListener) activityPresenterObject;
                }
            }
        }
    }

    /**
     * Does nothing unless sdkWebView already exists and both the class path and the inject name
     * are non-empty, so it must be called after createSDKWebView.
     */
    protected void initJSData() {
        if (null != sdkWebView && null != dataBundle) {
            String jsMethodClassPath = dataBundle.getStringData("JS_METHOD_CLASS_PATH");
            String injectObjectName = dataBundle.getStringData("INJECT_OBJECT_NAME");
            if (StringUtils.isNotEmpty(jsMethodClassPath) && StringUtils.isNotEmpty(injectObjectName)) {
                Object jsMethodObject = SDKConfigReader.newInstance(jsMethodClassPath);
                if (null != jsMethodObject) {
                    sdkJSMethod = (SDKJSMethod) jsMethodObject;
                    sdkJSMethod.setActivity(getActivity());
                    sdkJSMethod.setWebView(sdkWebView);
                    // The bridge is given the activity and the web view before it is exposed to
                    // page scripts under injectObjectName.
                    sdkWebView.addJavascriptInterface(sdkJSMethod, injectObjectName);
                }
            }
        }
    }

    public void loadUrl(final String url) {
        LogHelper.i(TAG, "loadUrl url = " + url);
        // 没有可加载的地址时直接关闭页面
        if (StringUtils.isEmpty(url)) {
            // Tears down the presenter and the web view and then finishes, so an empty or null URL
            // closes the page instead of leaving it blank.
            onDestroy(getActivity());
            getActivity().finish();
            return;
        }

        if (null != sdkWebView) {
            sdkWebView.load(url);
        }
    }

    public SDKWebView getSdkWebView() {
        return sdkWebView;
    }

    public IExtendView getExtendView() {
        return extendView;
    }

    public SDKJSMethod getSdkJSMethod() {
        return sdkJSMethod;
    }

    public ActivityLifecycleListener getActivityPresenter() {
        return activityPresenter;
    }

    @Override
    public void onCreate(Activity activity) {
        // In every forwarding callback the presenter is notified before the web view.
        if (null != activityPresenter) {
            activityPresenter.onCreate(activity);
        }

        // 打开H5页面
        if (null != dataBundle) {
            String url = dataBundle.getStringData("URL");
            loadUrl(url);
        }
    }

    @Override
    public void onStart(Activity activity) {
        if (null != activityPresenter) {
            activityPresenter.onStart(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (null != activityPresenter) {
            activityPresenter.onResume(activity);
        }
        if (null != sdkWebView) {
            sdkWebView.onResume();
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (null != activityPresenter) {
            activityPresenter.onPause(activity);
        }
        if (null != sdkWebView) {
            sdkWebView.onPause();
        }
    }

    @Override
    public void onStop(Activity activity) {
        if (null != activityPresenter) {
            activityPresenter.onStop(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (null != activityPresenter) {
            activityPresenter.onDestroy(activity);
        }
        if (null != sdkWebView) {
            sdkWebView.onDestroy();
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if (null != activityPresenter) {
            activityPresenter.onRestart(activity);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (null != activityPresenter) {
            activityPresenter.onActivityResult(activity, requestCode, resultCode, data);
        }
        if (null != sdkWebView) {
            this.sdkWebView.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the web view's history. Only when there is no history, or no web view
        // at all, is the Activity finished, and only while ActivityUtils reports it alive.
        if (null != sdkWebView && sdkWebView.canGoBack()) {
            sdkWebView.goBack();
        } else {
            if (ActivityUtils.isActivityAlive(getActivity())) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onScrollDown() {
        if (null != extendView) {
            extendView.show();
        }
    }

    @Override
    public void onScrollUp() {
        if (null != extendView) {
            extendView.hide();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // This local bundle shadows the field, so the new intent's extras are read for a URL
        // without replacing dataBundle. An empty URL is ignored here rather than closing the page
        // as loadUrl would.
        DataBundle dataBundle = new DataBundle();
        dataBundle.putBundle(intent.getExtras());

        String url = dataBundle.getStringData("URL");
        if (StringUtils.isNotEmpty(url)) {
            loadUrl(url);
        }
    }
}
