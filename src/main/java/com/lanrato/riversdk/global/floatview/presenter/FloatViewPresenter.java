/*
 * Backs the floating menu with data and actions. getFunctionList fetches SDK parameters, parses
 * them with Gson into FunctionInfo, saves the SDK URL and the menu data through LoginInfoManager,
 * and then passes the data to the caller. onMenuClick clears the item's red point locally, on the
 * server and in storage, reports the click, and then opens FORWARD_LINK in a browser or a web
 * view. hasRedPoint, openFunctionList and statisticClick serve the float view and the helper
 * screen.
 */
package com.lanrato.riversdk.global.floatview.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;
import com.lanrato.riversdk.core.floatview.presenter.IFloatViewPresenter;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.floatview.GameHelperActivity;
import com.lanrato.riversdk.global.login.manager.LoginInfoManager;
import com.lanrato.riversdk.global.support.SdkRequests;
import com.lanrato.riversdk.global.webview.launcher.WebViewLauncher;
import com.google.gson.Gson;

import org.json.JSONObject;

public class FloatViewPresenter implements IFloatViewPresenter {
    public final static String TAG = FloatViewPresenter.class.getSimpleName();

    /**
     * 获取功能列表
     */
    @Override
    public void getFunctionList(final Context context, final ResultCallback<FunctionInfo> callback) {
        SdkRequests.getSdkParam(context, new ResultCallback<JSONObject>(){
            @Override
            public void onSuccess(int statusCode, JSONObject result) {
                LogHelper.i(TAG, "getFunsList onSuccess statusCode = " + statusCode + " jsonObject = " + (result == null ? "null" : result.toString()));
                Gson gson = new Gson();
                try {
                    // A null result throws in toString, and the catch below turns it into onError
                    // with code 0.
                    FunctionInfo functionInfo = gson.fromJson(result.toString(), FunctionInfo.class);
                    // When parsing yields null, the caller receives no callback at all.
                    if (functionInfo != null) {
                        // Saved before the callback, so a later FloatViewManager.init can load the
                        // same data through LoginInfoManager.
                        LoginInfoManager.getInstance().saveSdkUrl(context, functionInfo.getSdk_url());
                        LoginInfoManager.getInstance().saveFunctionInfo(context, functionInfo);
                        // Reports status 1 no matmatter which statusCode the request returned.
                        callback.onSuccess(1, functionInfo);
                    }
                } catch (Exception e) {
                    callback.onError(0, e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                LogHelper.w(TAG, "getFunsList onFailure statusCode = " + statusCode + " error msg = " + error);
                callback.onFailure(statusCode, error);
            }

            @Override
            public void onError(int code, String error) {
                LogHelper.e(TAG, "getFunsList onError code=" + code+" msg = " + error);
                callback.onError(code, error);
            }
        });
    }

    /**
     * 检查是否有新消息需要提示
     */
    @Override
    public boolean hasRedPoint(FunctionInfo data) {
        // Null data, a null list or an empty list all give false.
        if (data == null || data.getFunction_lists() == null || data.getFunction_lists().size() == 0) {
            return false;
        }
        for (int i = 0, size = data.getFunction_lists().size(); i < size; i++) {
            MenuFunctionInfo functionInfo = data.getFunction_lists().get(i);
            // One item is enough: for HAS_RED_POINT values "0" and "1" the loop returns true at
            // the second item.
            if ("1".equals(functionInfo.getHAS_RED_POINT())) {
                return true;
            }

        }
        return false;
    }

    /**
     * 打开功能列表
     */
    @Override
    public boolean openFunctionList(Activity context, FunctionInfo functionInfo) {
        // No data goes into the intent, because GameHelperActivity reads the menu data from
        // FloatViewManager itself.
        Intent intent = new Intent(context, GameHelperActivity.class);
        context.startActivity(intent);
        return true;
    }

    /**
     * 点击事件 埋点统计
     *
     * @param activity
     * @param catogery      统计分类
     * @param function_name 被选中的项目名称
     * @param function_type 被选中的类型，为空时不上报
     */
    @Override
    public void statisticClick(Activity activity, String catogery, String function_name, String function_type) {
        LogHelper.w(TAG, "statisticClick ext=" + catogery + " function_name=" + function_name + " functionType=" + function_type);
        // An empty function_type is only logged and never reported.
        if (!StringUtils.isEmpty(function_type)) {
            SdkRequests.reportClick(activity, catogery, function_name, function_type);
        }
    }


    /**
     * 菜单点击事件
     *
     * @param activity
     * @param functionInfo
     * @param data
     * @return
     */
    @Override
    public boolean onMenuClick(Activity activity, FunctionInfo functionInfo, MenuFunctionInfo data) {
        // Returns false only for null arguments, and true even when FUNCTION_OPEN matches neither
        // "browser" nor "webview".
        if (functionInfo == null || data == null)
            return false;

        String type = data.getFUNCTION_TYPE();
        String function_open = data.getFUNCTION_OPEN();
        String function_name = data.getFUNCTION_NAME();
        String forward_link = data.getFORWARD_LINK();
        Bundle args = new Bundle();
        // The web launchers receive the link under the key "url".
        args.putString("url", forward_link);

        // Cleared before the click is reported and the link opened, so the list shows the change
        // when its screen resumes.
        clearRedPoint(activity, functionInfo, data);

        statisticClick(activity, "1", function_name, type);
        // Any other FUNCTION_OPEN value opens nothing, but the click has already been counted.
        if ("browser".equals(function_open)) {
            WebViewLauncher.openBrowser(activity, WebViewUtil.WebType.FLOATVIEW_MENU, args);
        } else if ("webview".equals(function_open)) {
            WebViewLauncher.openWebView(activity, WebViewUtil.WebType.FLOATVIEW_MENU, args);
        }
        return true;
    }

    /**
     * 点击消除红点 内部设置
     *
     * @param activity
     * @param functionInfo
     * @param data
     */
    private void clearRedPoint(Activity activity, FunctionInfo functionInfo, MenuFunctionInfo data) {
        // Acts only on "1": it sets the item to "0", asks the server to clear it, and saves the
        // whole menu data that holds the changed item.
        if (data != null && "1".equals(data.getHAS_RED_POINT())) {
            data.setHAS_RED_POINT("0");
            setUnreadState(activity, data.getFUNCTION_CONFIG_ID());
            saveFunctionInfo(activity, functionInfo);
        }
    }

    /**
     * 点击消除红点
     *
     * @param activity
     * @param configId
     */
    public void setUnreadState(Activity activity, String configId) {
        LogHelper.w(TAG, "setUnreadState configId=" + configId);
        // An empty config id skips the server request, while the local "0" and the saved copy
        // still take effect.
        if (!StringUtils.isEmpty(configId))
            SdkRequests.clearRedPoint(activity, configId);
    }

    private void saveFunctionInfo(Activity activity, FunctionInfo functionInfo) {
        // 设置浮层功能列表数据，并且保存本地
        LoginInfoManager.getInstance().saveFunctionInfo(activity, functionInfo);
    }
}
