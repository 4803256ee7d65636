/*
 * Shows, hides and tears down a floating menu overlay above the game activity through one lazily
 * created, shared instance. init stores the activity, builds the permission helper and the
 * presenter, reads the enabled flag from SDK config, loads the cached menu data and marks a show
 * as requested. show and resumeFloatView act only when a user id is present: their first call
 * after creation or destroy runs init, and later calls go through tryShowFloatView.
 * tryShowFloatView checks the state flags, the activity and the overlay permission before it
 * builds the view on the UI thread. requestFunctionList and downloadResources end by calling show,
 * and destroy resets state so the next show runs init again.
 */
package com.lanrato.riversdk.global.floatview;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.core.callback.ConfirmCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.floatview.BaseFloatViewManager;
import com.lanrato.riversdk.core.floatview.FloatPermissionHelper;
import com.lanrato.riversdk.core.floatview.download.FloatResourceDownloader;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.presenter.IFloatViewPresenter;
import com.lanrato.riversdk.core.model.SDKConfigManager;
import com.lanrato.riversdk.core.model.UserSession;
import com.lanrato.riversdk.global.floatview.presenter.FloatViewPresenter;
import com.lanrato.riversdk.global.floatview.view.GlobalFloatView;
import com.lanrato.riversdk.global.floatview.view.PermissionDialog;
import com.lanrato.riversdk.global.login.manager.LoginInfoManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class FloatViewManager extends BaseFloatViewManager {

    public static final String TAG = "FloatViewManager";

    /**
     * Volatile so that a thread passing the unsynchronized null check in getInstance sees a fully
     * constructed object.
     */
    private static volatile FloatViewManager instance;

    private GlobalFloatView floatView;

    private FunctionInfo functionInfo;
    /**
     * Static and replaced on every init; show, resumeFloatView and hide all act on the last
     * activity passed to init.
     */
    private static Activity activity;
    private static IFloatViewPresenter presenter;

    private FloatPermissionHelper permissionHelper;
    private AtomicBoolean floatViewEnabled = new AtomicBoolean(true);
    private AtomicBoolean floatViewHidden = new AtomicBoolean(false);
    /**
     * False before the first init and after destroy; while false, show and resumeFloatView call
     * init instead of trying to display.
     */
    private AtomicBoolean showRequested = new AtomicBoolean(false);
    /**
     * Lets the "show_window" statistic go out once per instance; destroy does not reset it.
     */
    private boolean statisticSent;
    /**
     * Blocks a second permission dialog while one is open; either dialog button or destroy clears
     * it.
     */
    private boolean dialogShowing = false;


    private FloatViewManager() {

    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second
     * check stops two threads from both creating one.
     */
    public static FloatViewManager getInstance() {
        if (instance == null) {
            synchronized (FloatViewManager.class) {
                if (instance == null) {
                    instance = new FloatViewManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(Activity gameActivity) {
        LogHelper.i(TAG, "init");
        activity = gameActivity;
        permissionHelper = new FloatPermissionHelper(gameActivity);
        if (presenter == null) {
            presenter = new FloatViewPresenter();
        }

        // Passes true as the fallback, so the overlay is enabled unless config sets this key
        // otherwise.
        boolean show = SDKConfigManager.getInstance().getSdkConfig().getBoolData("RiverSDK.ShowFloatView", true);
        if (floatViewEnabled != null) {
            floatViewEnabled.set(show);
        }

        // May be null before any fetch, in which case canShowFloatView fails until
        // requestFunctionList or setFunctionInfo supplies data.
        functionInfo = LoginInfoManager.getInstance().getFunctionInfo(gameActivity);

        // init only prepares state and displays nothing; a later show or resumeFloatView call does
        // the displaying.
        if (showRequested != null) {
            showRequested.set(true);
        }
    }

    @Override
    public void show() {
        LogHelper.i(TAG, "show");
        // With an empty or missing user id nothing happens, so the overlay appears only for a
        // signed-in user.
        if (!TextUtils.isEmpty(UserSession.getInstance().getUserId())){
            // Right after destroy, this call only runs init again, and a second show is needed to
            // display the view.
            if (!isShowRequested()) {
                showRequested.set(true);
                init(activity);
            } else {
                tryShowFloatView(activity, true);
            }
        }
    }

    /**
     * Stops at the first failing check, in this order: state and data, activity validity, then
     * overlay permission.
     */
    private void tryShowFloatView(final Activity activity, boolean requestIfNoPermission) {
        boolean canShow = canShowFloatView();
        LogHelper.w(TAG, "showFloatView isShow = " + canShow);
        if (!canShow) {
            return;
        }

        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }

        // Without permission, show passes true and opens the explanation dialog, while
        // resumeFloatView passes false and only returns.
        if (!permissionHelper.hasPermission(activity.getApplicationContext())) {
            if (requestIfNoPermission && !dialogShowing) {
                requestOverlayPermission(activity);
            }
            return;
        }

        // The view is touched on the UI thread because show is also reached from network and
        // download callbacks.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Builds the view only once and reuses it afterwards, so the next line pushes the
                // newest menu data into an existing view.
                createFloatView(activity);
                floatView.setFunctionInfo(functionInfo);
                floatView.show();
                floatView.setShowing(true);
                if (!statisticSent) {
                    presenter.statisticClick(FloatViewManager.activity, "1", "显示浮层", "show_window");
                    statisticSent = true;
                }
            }
        });
    }

    private void requestOverlayPermission(Activity activity) {
        dialogShowing = true;
        showPermissionDialog(activity);
    }

    private void showPermissionDialog(final Activity activity) {

        PermissionDialog dialog = new PermissionDialog(activity, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                dialogShowing = false;
                // The flag is cleared before the system request, so the next show can prompt again
                // if permission is still missing.
                permissionHelper.requestPermission(activity.getApplicationContext());
            }

            @Override
            public void onCancel() {
                dialogShowing = false;
            }
        });
        dialog.show();
    }

    private void createFloatView(Activity activity) {
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }

        // When functionInfo is null no view is built and floatView stays null.
        if (floatView == null && functionInfo != null) {
            floatView = new GlobalFloatView(activity, functionInfo, permissionHelper);
        }
    }

    /**
     * 获取浮层菜单信息
     *
     * @param context
     */
    public void requestFunctionList(Context context) {
        // The presenter is null before init and after destroy, and then no request is made.
        if (presenter == null) {
            return;
        }
        // On success the result replaces the stored menu data and show is called to display it.
        presenter.getFunctionList(context.getApplicationContext(), new ResultCallback<FunctionInfo>() {
            @Override
            public void onSuccess(int statusCode, FunctionInfo result) {
                if (functionInfo == null) {
                    functionInfo = result;
                    show();
                }
                functionInfo = result;
                show();
            }

            @Override
            public void onFailure(int code, String error) {
                // Failures and errors are only logged, and the stored menu data stays as it was.
                LogHelper.w(TAG, "getFunctionList onFailure statusCode = " + code + " msg = " + error);
            }

            @Override
            public void onError(int code, String error) {
                LogHelper.e(TAG, "getFunctionList onError msg = " + error);
            }
        });
    }

    /**
     * Every condition must hold: for example, an sdk_state of "0" keeps the overlay off even when
     * the function list has entries.
     */
    private boolean canShowFloatView() {
        return isFloatViewEnabled()
                && !isFloatViewHidden()
                && functionInfo != null
                && !"0".equals(functionInfo.getSdk_state())
                && functionInfo.getFunction_lists() != null
                && functionInfo.getFunction_lists().size() != 0;
    }

    @Override
    public void hide() {
        LogHelper.i(TAG, "hide");
        // Hides the view but keeps it, so a later tryShowFloatView reuses the same object.
        if (floatView != null && ActivityUtils.isActivityValid(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    floatView.hide();
                    floatView.setShowing(false);
                }
            });
        }
    }

    /**
     * Does nothing when no menu data is loaded; when the download finishes it calls show only if
     * requestIfNoPermission is true.
     */
    public void downloadResources(final Activity activity, final boolean requestIfNoPermission) {
        if (functionInfo != null) {
            FloatResourceDownloader.getInstance().download(activity.getApplicationContext(), functionInfo, new FloatResourceDownloader.DownloadListener() {
                @Override
                public void onFinished() {
                    LogHelper.e(TAG, "download onFinished!");
                    LogHelper.e(TAG, "download mSuccessFlag=" + FloatResourceDownloader.getInstance().getSuccessFlag());
                    if (requestIfNoPermission) {
                        show();
                    }
                }
            });
        }
    }

    public boolean isShowRequested() {
        return showRequested == null ? false : showRequested.get();
    }

    /**
     * Same path as show, except that missing overlay permission never opens the dialog here.
     */
    public void resumeFloatView() {
        LogHelper.i(TAG, "onResume");
        if (!TextUtils.isEmpty(UserSession.getInstance().getUserId())){
            if (!isShowRequested()) {
                showRequested.set(true);
                init(activity);
            } else {
                tryShowFloatView(activity, false);
            }
        }
    }

    public void dismissFloatView() {
        hide();
    }

    @Override
    public void destroy() {
        LogHelper.i(TAG, "destroy");
        // Hides the view, marks it as not showing and releases it before the reference is dropped
        // below.
        if (floatView != null) {
            floatView.hide();
            floatView.setShowing(false);
            floatView.destory();
        }

        callback = null;
        floatView = null;
        functionInfo = null;
        // The next init creates a fresh presenter; until then requestFunctionList returns without
        // a request.
        presenter = null;
        // The next show or resumeFloatView runs init again; the activity, the enabled and hidden
        // flags and statisticSent stay as they are.
        showRequested.set(false);
        // A permission dialog still open goes with the activity, so the next show asks again.
        dialogShowing = false;
    }

    public boolean isFloatViewEnabled() {
        return floatViewEnabled == null ? false : floatViewEnabled.get();
    }

    public void setFloatViewEnabled(boolean floatViewEnabled) {
        if (this.floatViewEnabled != null) {
            this.floatViewEnabled.set(floatViewEnabled);
        }
    }

    public boolean isFloatViewHidden() {
        return floatViewHidden == null ? false : floatViewHidden.get();
    }

    /**
     * Only sets the flag: a view already on screen stays visible until hide is called, and the
     * flag blocks only later displays.
     */
    public void setFloatViewHidden(boolean floatViewHidden) {
        if (this.floatViewHidden != null) {
            this.floatViewHidden.set(floatViewHidden);
        }
    }

    public FunctionInfo getFunctionInfo() {
        return functionInfo;
    }

    /**
     * Replaces the data without redrawing; the next successful tryShowFloatView passes it to the
     * view.
     */
    public void setFunctionInfo(FunctionInfo functionInfo) {
        this.functionInfo = functionInfo;
    }
}
