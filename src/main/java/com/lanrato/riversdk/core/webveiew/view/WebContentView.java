/*
 * Inflates the activity layout, finds its container and close button, then builds the web view
 * through the base-class hooks. The close button ends the activity, and scroll callbacks toggle
 * its visibility through show and hide.
 */
package com.lanrato.riversdk.core.webveiew.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.webveiew.SDKWebView;

/**
 * The page of SDKWebActivity: an SDKWebView filling the screen, with a close button as the
 * extend view.
 */
public class WebContentView extends IContentView implements IExtendView {

    private ViewGroup container;
    private View closeView;

    public WebContentView(final Activity activity, DataBundle bundle) {
        super(activity, bundle);
        // Must run before the lookups below, which search this layout.
        activity.setContentView(ResourceUtils.getLayoutId(activity, "g1_sdk_web_activity"));
        container = activity.findViewById(ResourceUtils.getResourceId(activity, "g1_sdk_web_container"));
        closeView = activity.findViewById(ResourceUtils.getResourceId(activity, "g1_sdk_web_close"));
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        // Set before createSDKWebView and initJSData run from this constructor; container must
        // already be found, because addChild uses it.
        extendView = this;
        createSDKWebView();
        initJSData();
    }

    @Override
    public void createSDKWebView() {
        sdkWebView = new SDKWebView(getActivity());
        // Scroll events come back to this view, so show and hide follow the page.
        sdkWebView.setScrollListener(this);
        addChild(sdkWebView);
    }

    @Override
    public void addChild(View view) {
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void show() {
        closeView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        // GONE, not INVISIBLE, so the button takes no layout space while hidden.
        closeView.setVisibility(View.GONE);
    }
}
