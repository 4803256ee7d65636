/*
 * Lazy singleton that runs the Kakao share chain. init must store the app host and the secret key
 * before any share. Each step starts the next one from its success callback: time sync, image
 * upload, KakaoLink send, reward request. One Bundle goes through all of them and collects the
 * ids, the time difference and the token, which buildRequestEntity signs into every server
 * request. Every end, success or not, reaches ShareCallback.onFinished exactly once.
 */
package com.lanrato.riversdk.core.kakao;

import android.app.Activity;
import android.os.Bundle;

import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.message.template.ContentObject;
import com.kakao.message.template.FeedTemplate;
import com.kakao.message.template.LinkObject;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.facebook.request.WebRequestUtil;
import com.lanrato.riversdk.core.http.HttpRequestManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Kakao share, the same steps as FacebookShare: sync server time, upload the image for the share
 * content, send it as a KakaoLink feed, then request the reward. resultCode 1 means the reward
 * was granted, 0 a file or server failure; Kakao and time-request codes pass through.
 */
public class KakaoShare extends WebRequestUtil {
    private static final String TAG = "KakaoShare";
    /**
     * Both are null until init; every request URL is appHost plus a relative path.
     */
    private String appHost;
    private String secretKey;

    private static volatile KakaoShare instance;

    private KakaoShare() {
    }

    public static KakaoShare getInstance() {
        if (instance == null) {
            synchronized (KakaoShare.class) {
                if (instance == null) {
                    instance = new KakaoShare();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before kakaoShareWithImage. It throws IllegalArgumentException if SOCIAL_APP_HOST
     * or SECRETKEY is missing or empty, and a later call replaces both values.
     */
    public void init(Bundle bundleValues) {
        appHost = bundleValues.getString("SOCIAL_APP_HOST");
        secretKey = bundleValues.getString("SECRETKEY");
        if (StringUtils.isEmpty(appHost) || StringUtils.isEmpty(secretKey)) {
            throw new IllegalArgumentException("params is null!");
        }
    }

    public void kakaoShareWithImage(final Activity activity, String kakaoId, String serverId, String roleId,
                                    String roleName, final String path, final ShareCallback callback) {
        // A missing file ends the chain at once with code 0 and the localized
        // r1_sdk_file_not_exists text, before any request is made.
        if (!new File(path).exists()) {
            LogHelper.e(TAG, "kakaoShareWithImage " + path + " is not exists!");
            callback.onFinished(0, activity.getString(ResourceUtils.getStringId(activity, "r1_sdk_file_not_exists")));
            return;
        }
        // Opening and closing the stream checks that the file can be read. An IOException ends the
        // chain with code 0 and its message.
        try {
            new FileInputStream(path).close();
        } catch (IOException e) {
            callback.onFinished(0, e.getMessage());
            return;
        }

        // buildRequestEntity adds the account, game ids, the server-corrected timestamp and the sign.
        final Bundle bundle = new Bundle();
        // The Kakao id goes to the server under the key "achievementId".
        bundle.putString("achievementId", kakaoId);
        bundle.putString("serverId", serverId);
        bundle.putString("roleId", roleId);
        bundle.putString("roleName", roleName);

        // Time sync comes first, and its failure or error codes go to the caller unchanged.
        requestServerTimestamp(activity, appHost + "common/time", secretKey, bundle, new ResultCallback<Long>() {
            @Override
            public void onSuccess(int resultCode, Long serverTime) {
                // The offset is in seconds. For example, a server time of 1000 and a local clock
                // of 990500 ms (990 s) store 10.
                bundle.putLong("difference", serverTime - System.currentTimeMillis() / 1000);
                uploadShareContent(activity, path, bundle, callback);
            }

            @Override
            public void onFailure(int resultCode, String message) {
                callback.onFinished(resultCode, message);
            }

            @Override
            public void onError(int resultCode, String message) {
                callback.onFinished(resultCode, message);
            }
        });
    }

    private void uploadShareContent(final Activity activity, String path, final Bundle bundle, final ShareCallback callback) {
        // Called on the path before the upload below reads from that same path.
        FileUtils.processFile(path);
        // The image is sent as the multipart field "pic", together with the signed entity built
        // from the bundle as it is now.
        HttpRequestManager.getInstance().uploadFile(activity, appHost + "ingame/get_share_content", "pic", path,
                buildRequestEntity(secretKey, bundle), true, new RequestCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject result) {
                        JSONObject data = result.optJSONObject("data");
                        // Continues only when parseResult accepts the answer and "data" is an
                        // object; otherwise the chain ends with code 0 and the server's msg.
                        if (parseResult(result, null) && data != null) {
                            // The token is stored in the shared bundle so that the reward request
                            // signs and sends it.
                            bundle.putString("token", data.optString("TOKEN"));
                            shareToKakao(activity, data, bundle, callback);
                        } else {
                            callback.onFinished(0, result.optString("msg"));
                        }
                    }

                    @Override
                    public void callbackError(String errorMsg) {
                        callback.onFinished(0, errorMsg);
                    }
                });
    }

    private void shareToKakao(final Activity activity, JSONObject data, final Bundle bundle, final ShareCallback callback) {
        // The link, title, thumb and description come from the upload answer's data, and missing
        // keys become empty strings.
        LinkObject link = LinkObject.newBuilder().setWebUrl(data.optString("LINK")).build();
        FeedTemplate params = FeedTemplate.newBuilder(ContentObject.newBuilder(data.optString("TITLE"), data.optString("THUMB"), link)
                .setDescrption(data.optString("DESCRIPTION")).build()).build();
        KakaoLinkService.getInstance().sendDefault(activity, params, new ResponseCallback<KakaoLinkResponse>() {
            @Override
            public void onFailure(ErrorResult errorResult) {
                LogHelper.w(TAG, "sendDefault onFailure " + errorResult.getErrorMessage());
                // Kakao's own error code is passed to the caller unchanged.
                callback.onFinished(errorResult.getErrorCode(), errorResult.getErrorMessage());
            }

            @Override
            public void onSuccess(KakaoLinkResponse result) {
                // The reward is requested only after Kakao reports that the feed was sent.
                requestShareReward(activity, bundle, callback);
            }
        });
    }

    private void requestShareReward(Activity activity, Bundle bundle, final ShareCallback callback) {
        HttpRequestManager.getInstance().doPostRequest(activity, appHost + "ingame/get_share_reward",
                buildRequestEntity(secretKey, bundle), true, new RequestCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject result) {
                        // Only result == 1 maps to 1; any other value, including a missing one,
                        // maps to 0 with the server's msg.
                        callback.onFinished(result.optInt("result") == 1 ? 1 : 0, result.optString("msg"));
                    }

                    @Override
                    public void callbackError(String msg) {
                        callback.onFinished(0, msg);
                    }
                });
    }

    /**
     * The single end-of-chain callback: errorCode 1 is success, and otherwise it is a failure code
     * from the step that stopped the chain.
     */
    public interface ShareCallback {
        void onFinished(int errorCode, String message);
    }
}
