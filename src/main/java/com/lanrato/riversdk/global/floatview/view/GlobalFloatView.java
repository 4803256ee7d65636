/*
 * Shows a floating button over the game as its own window through WindowManager; the window is
 * built once in the constructor and attached or detached by show and hide. The attached flag keeps
 * addView and removeViewImmediate paired, so repeated show or hide calls do nothing extra. A tap
 * passes the activity and the current FunctionInfo to the presenter to open the function list.
 * setShowing only toggles visibility while the window stays attached.
 */
package com.lanrato.riversdk.global.floatview.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.floatview.FloatPermissionHelper;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.presenter.IFloatViewPresenter;
import com.lanrato.riversdk.global.floatview.presenter.FloatViewPresenter;

/**
 * The float button, an overlay window over the game. A tap opens the game helper; a red point
 * shows while a menu item has one. show/hide add and remove the window.
 */
public class GlobalFloatView {
    private final Activity activity;
    private final FloatPermissionHelper permissionHelper;
    private final IFloatViewPresenter presenter = new FloatViewPresenter();
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params;
    private final View rootView;
    private final View redPoint;
    /**
     * setFunctionInfo can replace this value, and the click handler reads the field at tap time,
     * so taps always use the latest value.
     */
    private FunctionInfo functionInfo;
    private boolean attached;

    public GlobalFloatView(Activity activity, FunctionInfo functionInfo, FloatPermissionHelper permissionHelper) {
        this.activity = activity;
        this.functionInfo = functionInfo;
        this.permissionHelper = permissionHelper;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // Inflated with no parent because the window manager becomes its parent once it is added.
        rootView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "g1_sdk_float_view"), null);
        redPoint = rootView.findViewById(ResourceUtils.getResourceId(activity, "iv_float_red_point"));
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.openFunctionList(GlobalFloatView.this.activity, GlobalFloatView.this.functionInfo);
            }
        });
        // Android O and later need TYPE_APPLICATION_OVERLAY for app overlay windows, and older
        // versions use TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE leaves key input with the game window underneath; the button wraps
        // its content and sits at the left middle of the screen.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
    }

    public void setFunctionInfo(FunctionInfo functionInfo) {
        this.functionInfo = functionInfo;
    }

    /** Adds the window (only with the overlay permission) and refreshes the red point. */
    public void show() {
        // The red point is refreshed on every show, even when the window is already attached or
        // the permission is missing.
        redPoint.setVisibility(presenter.hasRedPoint(functionInfo) ? View.VISIBLE : View.GONE);
        // Without the overlay permission nothing is added and attached stays false, so a later
        // show tries again.
        if (!attached && permissionHelper.hasPermission(activity)) {
            windowManager.addView(rootView, params);
            attached = true;
        }
    }

    public void hide() {
        if (attached) {
            windowManager.removeViewImmediate(rootView);
            attached = false;
        }
    }

    public void setShowing(boolean showing) {
        rootView.setVisibility(showing ? View.VISIBLE : View.GONE);
    }

    /** Removes the window for good; the manager drops this view right after. */
    public void destory() {
        hide();
    }
}
