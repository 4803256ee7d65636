/*
 * Gates SDK flows behind a privacy agreement whose display style comes from the server.
 * fetchSdkInitInfo requests the SDK config and saves its RULE_STYLE value through
 * LoginInfoManager. checkPrivacy later reads that saved style and the stored acceptance flag, and
 * either calls back at once or shows an agreement dialog. Declining opens a refusal dialog:
 * confirming it records the refusal and exits the process, and cancelling it returns to the SDK
 * agreement dialog unless the style is web. The singleton's showingPrivacy flag keeps a repeated
 * checkPrivacy call from stacking a second agreement dialog while one is open.
 */
package com.lanrato.riversdk.global.support;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ConfirmCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.global.callback.PrivacyCallback;
import com.lanrato.riversdk.global.login.manager.LoginInfoManager;
import com.lanrato.riversdk.global.login.view.GlobalWebPrivacyDialog;
import com.lanrato.riversdk.global.login.view.PrivacyDialog;
import com.lanrato.riversdk.global.login.view.RefusePrivacyDialog;

import org.json.JSONObject;

public class PrivacyManager {
    public static final String TAG = PrivacyManager.class.getSimpleName();
    public static final int STYLE_DEFAULT = 0;               // 0：无 默认状态
    public static final int STYLE_DIALOG = 1;                // 1：SDK提供样式弹窗
    public static final int STYLE_WEB = 3;                   // 3:网页形式

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private volatile static PrivacyManager instance = null;
    /**
     * Set just before an agreement dialog opens, and cleared in that dialog's confirm or cancel
     * callback.
     */
    private boolean showingPrivacy = false; // 防止弹出多个协议窗口

    private PrivacyManager(){
    }

    public static PrivacyManager getInstance() {
        if(instance == null) {
            synchronized (PrivacyManager.class) {
                if (instance == null) {
                    instance = new PrivacyManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only a non-null success response changes stored state; failures and errors are only logged,
     * so any previously saved style stays in force.
     */
    public void fetchSdkInitInfo(final Activity activity){
        BusinessCallUtil.requestSDKConfig(activity, new ResultCallback<JSONObject>(){

            @Override
            public void onSuccess(int resultCode, JSONObject data) {
                if (data != null) {
                    // optInt returns 0 when RULE_STYLE is absent, which saves STYLE_DEFAULT and
                    // turns the privacy gate off.
                    int privacyRule = data.optInt("RULE_STYLE");
                    LogHelper.d(TAG, "getSDKInitInfo privacyRule=" + privacyRule);
                    LoginInfoManager.getInstance().savePrivacyRuleStyle(activity, privacyRule);

                }
            }

            @Override
            public void onFailure(int resultCode, String errorMsg) {
                LogHelper.d(TAG, "getSDKInitInfo onFailure statusCode=" + resultCode + ",errorMsg" + errorMsg);

            }

            @Override
            public void onError(int resultCode, String errorMsg) {
                LogHelper.d(TAG, "getSDKInitInfo onFailure statusCode=" + resultCode + ",errorMsg" + errorMsg);

            }
        });
    }

    /**
     * A null callback makes this a no-op. A style of 0 or a stored acceptance calls
     * onAcceptPrivacy at once; otherwise a dialog opens, unless one is already showing, in which
     * case this call returns without invoking any callback.
     */
    public void checkPrivacy(final Activity activity, final PrivacyCallback callback){
        if (callback != null) {
            int privacyStyle = LoginInfoManager.getInstance().getPrivacyRuleStyle(activity);
            if (privacyStyle == STYLE_DEFAULT) { // 默认状态 不做拦截
                callback.onAcceptPrivacy();
            } else {
                boolean acceptPrivacy = LoginInfoManager.getInstance().isPrivacyAccepted(activity);
                if (acceptPrivacy) { // 已经接受协议
                    callback.onAcceptPrivacy();
                } else { // 未同意协议 展示协议窗口
                    if (!showingPrivacy) {
                        if(privacyStyle == STYLE_DIALOG){ // 自定义弹窗
                            showingPrivacy = true;
                            showPrivacyDialog(activity, callback);
                        }else if(privacyStyle == STYLE_WEB){ // 网页形式
                            showingPrivacy = true;
                            showWebPrivacyDialog(activity, callback);
                        }else{
                            // Any style other than 1 or 3, for example 2, falls back to the
                            // SDK-styled dialog.
                            showingPrivacy = true;
                            showPrivacyDialog(activity,callback);
                        }
                    }
                }
            }
        }
    }

    private void showPrivacyDialog(final Activity activity, final PrivacyCallback callback) {
        if (callback != null) {
            LogHelper.d(TAG, "showPrivacyDialog");
            PrivacyDialog dialog = new PrivacyDialog(activity, new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    // Cleared before the callback runs, so a checkPrivacy call made from inside
                    // onAcceptPrivacy is not blocked.
                    showingPrivacy = false;

                    // Persisted through the application context, so later checkPrivacy calls see
                    // the acceptance and call back at once.
                    LoginInfoManager.getInstance().setPrivacyAccepted(activity.getApplicationContext(), true);
                    callback.onAcceptPrivacy();
                }

                @Override
                public void onCancel() {
                    showingPrivacy = false;
                    showRefusePrivacyDialog(activity, callback);
                }
            });

            dialog.show();
        }
    }

    private void showWebPrivacyDialog(final Activity activity, final PrivacyCallback callback) {
        if (callback != null) {
            LogHelper.d(TAG, "showWebPrivacyDialog");
            GlobalWebPrivacyDialog dialog = new GlobalWebPrivacyDialog(activity, new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    showingPrivacy = false;
                    // Same acceptance path as the SDK-styled dialog: clear the flag, persist the
                    // acceptance, then notify the caller.
                    LoginInfoManager.getInstance().setPrivacyAccepted(activity.getApplicationContext(), true);
                    callback.onAcceptPrivacy();
                }

                @Override
                public void onCancel() {
                    showingPrivacy = false;
                    showRefusePrivacyDialog(activity, callback);
                }
            });

            dialog.show();
        }
    }

    private void showRefusePrivacyDialog(final Activity activity, final PrivacyCallback callback) {
        if (callback != null) {
            LogHelper.d(TAG, "showRefusePrivacyDialog");
            RefusePrivacyDialog dialog = new RefusePrivacyDialog(activity, new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    // Refusal is stored and reported before the process is terminated, so the
                    // caller's onRefusePrivacy is the last code it gets to run.
                    LoginInfoManager.getInstance().setPrivacyAccepted(activity.getApplicationContext(), false);
                    callback.onRefusePrivacy();

                    System.exit(0);
                }

                @Override
                public void onCancel() {
                    // For the web style, cancelling the refusal closes it with no callback; for
                    // every other style the SDK-styled agreement dialog is shown again.
                    if(LoginInfoManager.getInstance().getPrivacyRuleStyle(activity) != STYLE_WEB){
                        showPrivacyDialog(activity, callback);
                    }
                }
            });
            dialog.show();
        }
    }
}
