/*
 * Runs a list of purchase steps one after another, passing each step's result into the next. Each
 * call to proceed wraps the same shared actions list and PurchaseContext in a fresh chain whose
 * index points one past the step being run. That chain is the Callback2 the step receives, and the
 * step calls proceed on it to continue. Before each step the context's cancel flag is checked.
 * Once the index passes the end, the final data is turned into the caller's success or error
 * callback.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.PurchaseContext;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.PurchaseRequester;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ActionChain implements Action.Callback2 {

    public static final String TAG = "ActionChain";
    public List<Action> prependedActions = new ArrayList<>();
    public List<Action> appendedActions = new ArrayList<>();
    public List<Action> actions;
    public final int index;
    public PurchaseHandler purchaseHandler;
    public PurchaseRequester purchaseRequester;
    /**
     * Held weakly so that a pending chain does not keep the Activity alive.
     */
    public WeakReference<Activity> activityRef;
    public PurchaseInfo purchaseInfo;
    public PurchaseContext purchaseContext;
    public PurchaseCallback<Bundle> callback;

    /**
     * actions is shared, not copied, with every chain spawned from this one, and it must be
     * mutable for prependActions and appendActions.
     */
    public ActionChain(Activity activity, List<Action> actions, int index, PurchaseHandler purchaseHandler, PurchaseContext purchaseContext) {
        this.activityRef = new WeakReference<>(activity);
        this.actions = actions;
        this.index = index;
        this.purchaseHandler = purchaseHandler;
        this.purchaseContext = purchaseContext;
        this.purchaseInfo = purchaseContext.getPurchaseInfo();
        this.purchaseRequester = purchaseContext.getPurchaseRequester();
        this.callback = purchaseContext.getCallback();
    }

    /**
     * 代理处理方法
     * @param data 上一个action回调处理后数据
     */
    @Override
    public void proceed(Object data) {
        proceed(data, index);
    }

    @Override
    public void proceed(Object data, int nowIndex) {
        if(nowIndex < 0) {
            throw new RuntimeException("proceed error index = "+ nowIndex);
        }
        // Past the end, a Bundle means success. A List is reported as a network error, with the
        // list under PURCHSEDATA_LIST in extra. Anything else becomes an unknown error with code
        // 0. With no callback, nothing is reported.
        if(nowIndex >= actions.size()) {
            if(callback != null) {
                if(data instanceof Bundle) {
                    callback.onSuccess((Bundle) data);
                } else if(data instanceof List){  // List<StorePurchaseData> 待补单列表
                    HashMap<String, Object> extra = new HashMap<>();
                    extra.put("PURCHSEDATA_LIST", data);
                    Action.notifyNetworkError(activityRef.get().getApplicationContext(), extra, callback);
                } else {
                    Action.notifyUnknownError(0, callback);
                }
            }
            return;
        }

        Action currentAction = actions.get(nowIndex);

        LogHelper.d(TAG, "proceed index = " + nowIndex + " currentAction is " + currentAction.actionName);

        // Example: with index 0 and three actions, proceed runs action 0 with a chain of index 1.
        // When that action calls proceed, action 1 runs with a chain of index 2, and so on until
        // index 3 reaches the end branch.
        if (!isUserCancelled()) {
            currentAction.run(new ActionChain(activityRef.get(), actions, nowIndex + 1,
                    purchaseHandler, purchaseContext), data);
        } else {
            LogHelper.d(TAG, "user cancel! currentAction is " + currentAction.actionName);
            // Cancellation ends the flow with code -1 and the localized r1_user_cancel text, and
            // the current and later actions never run.
            if(callback != null) {
                callback.onFailure(-1, activityRef.get().getString(ResourceUtils.getStringId(activityRef.get(), "r1_user_cancel")));
            }
        }

    }

    /**
     * 用户是否已经取消
     * @return true：取消；false：不取消
     */
    public boolean isUserCancelled() {
        return purchaseContext != null && purchaseContext.isCancelled();
    }

    /**
     * 查找某个Action的索引
     * @param actionName    action的名字
     * @return 索引，找不到时返回-1
     */
    public int findActionIndex(String actionName) {
        // Returns the first matching position, which can be passed to proceed(data, index) to jump
        // to a named step. Null or empty names give -1.
        if(!StringUtils.isEmpty(actionName)) {
            for(int i = 0; i < actions.size(); i++) {
                if(actionName.equals(actions.get(i).actionName)) {
                    return i;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    public void prependActions(Action ... actions) {
        if(actions != null && actions.length > 0) {
            // Inserting at the front shifts every existing action's index, so chains already
            // created keep indices that now point at different actions. prependedActions is
            // replaced, not added to.
            prependedActions = Arrays.asList(actions);
            this.actions.addAll(0, prependedActions);
        }
    }

    public void appendActions(Action ... actions) {
        if(actions != null && actions.length > 0) {
            appendedActions = Arrays.asList(actions);
            this.actions.addAll(appendedActions);
        }
    }
}
