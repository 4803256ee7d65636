/*
 * Defines one step of the purchase flow. Each step takes the previous step's output as typed input
 * and hands its own result onward through Callback2. The static helpers end the flow by reporting
 * a fixed error to the caller's PurchaseCallback.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.content.Context;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;

import java.util.Map;

/**
 * 支付流程上的每个节点Action
 */

public abstract class Action<T> {

    public interface Callback2 {
        void proceed(Object data);
        void proceed(Object data, int index);
    }

    public final String actionName;

    public Action(String actionName) {
        this.actionName = actionName;
    }

    public abstract void run(Callback2 callback2, T data);

    /**
     * 无网络错误回调方法
     * @param context       上下文
     * @param callback      支付回调接口
     */
    public static void notifyNetworkError(Context context, PurchaseCallback callback) {
        // Both network-error helpers use code 10009 and the localized r1_network_error text. The
        // second goes through onError so that extra reaches the caller.
        callback.onFailure(10009, context.getString(ResourceUtils.getStringId(context, "r1_network_error")));
    }

    public static void notifyNetworkError(Context context, Map<String, Object> extra, PurchaseCallback callback) {
        callback.onError(10009, context.getString(ResourceUtils.getStringId(context, "r1_network_error")), extra);
    }

    /**
     * unknown error callback
     */
    public static void notifyUnknownError(int errorCode,PurchaseCallback callback) {
        callback.onFailure(errorCode, "unknown error! please retry!");
    }

}
