/*
 * Presenter contract for the float menu: it loads the menu config, decides whether a red point
 * shows, opens the list, records clicks and handles a tapped item.
 */
package com.lanrato.riversdk.core.floatview.presenter;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;

public interface IFloatViewPresenter {

    void getFunctionList(Context context, ResultCallback<FunctionInfo> callback);

    boolean hasRedPoint(FunctionInfo data);

    boolean openFunctionList(Activity activity, FunctionInfo functionInfo);

    /**
     * The boolean methods let the caller know whether the request was handled; parameter names
     * follow the server's field names.
     */
    void statisticClick(Activity activity, String catogery, String function_name, String function_type);

    boolean onMenuClick(Activity activity, FunctionInfo functionInfo, MenuFunctionInfo data);
}
