/*
 * Handles what happens after a user taps a game push notification, as a single shared instance
 * that fills in the hooks of GameLaunchHandler. For a tapped notification it checks login and
 * role, then opens the payload's link in the SDK web view or the browser, and reports the
 * notification's send id to the backend. It also shows a dialog that sends the user to the system
 * notification settings. It fetches the push token and uploads it only when it differs from the
 * stored copy. It relies on the inherited context, store and LOG_TAG fields, and casts context to
 * Activity wherever an Activity is required.
 */
package com.lanrato.riversdk.global.notification;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.BytesEncoder;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.ConfirmCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.model.UserSession;
import com.lanrato.riversdk.core.push.dialog.NoticeDialog;
import com.lanrato.riversdk.core.push.GameLaunchHandler;
import com.lanrato.riversdk.core.firebase.push.PushManager;
import com.lanrato.riversdk.core.util.PermissionUtils;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.login.manager.LoginInfoManager;
import com.lanrato.riversdk.global.support.BusinessCallUtil;
import com.lanrato.riversdk.global.webview.launcher.WebViewLauncher;

public class NotificationHandler extends GameLaunchHandler {

    private NotificationHandler() {
        super();
    }

    /**
     * The volatile field works with the double-checked lock in getInstance, so other threads never
     * see a half-built instance; the private constructor leaves getInstance as the only way in.
     */
    private static volatile NotificationHandler instance;

    public static NotificationHandler getInstance() {
        // The outer check skips locking once the instance exists, and the inner check stops two
        // racing threads from each creating one.
        if (instance == null) {
            synchronized (NotificationHandler.class) {
                if (instance == null) {
                    instance = new NotificationHandler();
                }
            }
        }
        return instance;
    }

    @Override
    protected void onNotificationData(Bundle bundle) {
        if (null != bundle) {
            // A user who is not logged in only gets a toast; nothing is opened and nothing is
            // reported from here.
            if (!UserSession.getInstance().isLoggedIn()) {
                ToastUtil.toastByResName(context, "g1_toast_login_info");
            } else {

                String roleId = LoginInfoManager.getInstance().getRoleId(context);
                String serverId = LoginInfoManager.getInstance().getServerId(context);
                String roleName = LoginInfoManager.getInstance().getRoleName(context);
                String roleLevel = LoginInfoManager.getInstance().getRoleLevel(context);
                // Only roleId gates the flow, so an empty role id stops the process with a prompt
                // to pick a role.
                if (StringUtils.isEmpty(roleId)) {
                    ToastUtil.toastByResName(context, "g1_toast_choose_role_info");
                } else {

                    // These payload keys decide the route; any of them may be null when the
                    // notification omits it.
                    String functionType = bundle.getString("FUNCTION_TYPE");
                    String functionOpen = bundle.getString("FUNCTION_OPEN");
                    String forwardLink = bundle.getString("FORWARD_LINK");
                    String jumpUrl = bundle.getString("JUMP_URL");

                    Bundle webViewBundle = new Bundle();
                    // forwardLink is the default target and is replaced only in the jump-URL
                    // branch below.
                    webViewBundle.putString("url", forwardLink);

                    // Without a function type, a jump URL is opened directly
                    if (StringUtils.isEmpty(functionType) && StringUtils.isNotEmpty(jumpUrl)) {
                        webViewBundle.putString("url", jumpUrl);
                        openWebView((Activity) context, webViewBundle);
                    } else {
                        // Example: FUNCTION_TYPE "x" with FUNCTION_OPEN "browser" opens
                        // forwardLink externally, and "webview" opens it in the SDK; any other
                        // value, including null, opens nothing.
                        if ("browser".equals(functionOpen)) {
                            WebViewLauncher.openBrowser((Activity) context, WebViewUtil.WebType.NOTIFICATION_FUNCTION, webViewBundle);
                        } else if ("webview".equals(functionOpen)) {
                            openWebView((Activity) context, webViewBundle);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void reportSendId(final String sendId) {
        // Every callback method is empty, so the outcome of the click report is ignored and never
        // reaches the user.
        BusinessCallUtil.statisticNotificationClick((Activity) context, sendId, new ResultCallback<String>() {
            @Override
            public void onSuccess(int code, String msg) {
            }

            @Override
            public void onFailure(int code, String msg) {
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }

    @Override
    public void onPermissionPrompt(final Context context) {
        NoticeDialog.DialogInfo dialogInfo = new NoticeDialog.DialogInfo();
        // Text, icon and colour are looked up by resource name at runtime, so these names must
        // exist in the host app's resources.
        dialogInfo.title = context.getString(ResourceUtils.getStringId(context, "g1_sdk_notice_permission_dialog_title"));
        dialogInfo.content = context.getString(ResourceUtils.getStringId(context, "g1_sdk_notice_permission_dialog_content"));
        dialogInfo.buttonText = context.getString(ResourceUtils.getStringId(context, "g1_sdk_notice_permission_dialog_btn_text"));
        dialogInfo.icon = context.getResources().getDrawable(ResourceUtils.getDrawableId(context, "g1_sdk_notice_icon"));
        dialogInfo.themeColor = context.getResources().getColor(ResourceUtils.getColorId(context, "g1_sdk_green"));
        NoticeDialog dialog = new NoticeDialog(context, dialogInfo);
        // Confirm opens the system notification settings for the app, and cancel does nothing.
        dialogInfo.confirmCallback = new ConfirmCallback() {
            @Override
            public void onConfirm() {
                PermissionUtils.openNotificationSettings(context);
            }

            @Override
            public void onCancel() {

            }
        };
        dialog.show();
    }

    @Override
    public void showPermissionDialog(final Activity activity, final ResultCallback<String> callback) {
        PushManager.getInstance().fetchToken(activity, new PushManager.PushCallback<String>() {
            @Override
            public void onSuccess(String token) {
                // Upload the token only when it differs from the stored one
                String pushToken = BytesEncoder.encode(token.getBytes());
                String collectedToken = store.getFcmToken(context);
                if (!collectedToken.equals(pushToken)) {
                    BusinessCallUtil.uploadTokenToServer(activity, pushToken, callback);
                }
            }

            @Override
            public void onFailed(int code, String message) {
                // A failed token fetch is only logged; the caller's callback is never called on
                // this path.
                LogHelper.d(LOG_TAG, message);
            }
        });
    }

    public void openWebView(Context context, Bundle webViewBundle) {
        ShowViewCallback callback = new ShowViewCallback() {

            @Override
            public void onViewShow() {
            }

            @Override
            public void onViewDismiss() {
            }
        };
        // A no-op show/dismiss callback is registered under the WEBVIEW type before the launch.
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback);
        WebViewLauncher.openWebView((Activity) context, WebViewUtil.WebType.NOTIFICATION_FUNCTION, webViewBundle);
    }
}
