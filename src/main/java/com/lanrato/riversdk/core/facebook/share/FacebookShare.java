/*
 * Runs a Facebook share with a server reward as a chain of asynchronous steps. shareWithImage
 * checks the image and fills a Bundle, syncTimeAndShare fetches server time and stores the clock
 * difference, uploadShareContent uploads the image and gets the share text and a token,
 * shareToFacebook posts through the social platform, and requestShareReward claims the reward with
 * the post id. The same Bundle travels down the chain and gathers difference and token, so later
 * signed requests carry them. configure must run before sharing, because every URL and sign uses
 * its host and secret key. Each outcome ends in one ShareCallback.onFinished call.
 */
package com.lanrato.riversdk.core.facebook.share;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.facebook.request.WebRequestUtil;
import com.lanrato.riversdk.core.http.HttpRequestManager;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKConfigManager;
import com.lanrato.riversdk.core.model.UserSession;
import com.lanrato.riversdk.core.social.callback.SocialCallback;
import com.lanrato.riversdk.core.social.manager.SocialManager;
import com.lanrato.riversdk.core.social.model.ShareInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p>
 * Facebook的分享：<br>
 * 1、校准服务器时间<br>
 * 2、上传分享图片，获取分享内容<br>
 * 3、分享到Facebook后，请求分享奖励<br>
 */
public class FacebookShare extends WebRequestUtil {
    public static final String TAG = "FacebookShare";
    private String appHost;
    private String secretKey;
    private String filePath;

    /**
     * volatile, together with the double check in getInstance, lets threads see a fully built
     * instance while locking only on first creation.
     */
    private static volatile FacebookShare instance = null;

    private FacebookShare() {
    }

    public static FacebookShare getInstance() {
        if (null == instance) {
            synchronized (FacebookShare.class) {
                if (null == instance) {
                    instance = new FacebookShare();
                }
            }
        }
        return instance;
    }

    /**
     * Either key missing or empty throws IllegalArgumentException. The fields are assigned before
     * the check, so a failed call still overwrites earlier values.
     */
    public void configure(Bundle bundleValues) {
        this.appHost = bundleValues.getString("FBSOCIAL_APP_HOST");
        this.secretKey = bundleValues.getString("SECRETKEY");
        if (StringUtils.isEmpty(appHost) || StringUtils.isEmpty(secretKey)) {
            throw new IllegalArgumentException("params is null!");
        }
    }

    public void shareWithImage(final Activity activity,String achievementId, String serverId, String roleId,
                                   String roleName,String path,final ShareCallback callback) {
        //检查分享文件的合法性
        File file = new File(path);
        // A missing file ends the share at once with code 0 and the localized
        // r1_sdk_file_not_exists message.
        if (!file.exists()) {
            LogHelper.e(TAG, "facebookShareWithImage " + path +" is not exists!");
            callback.onFinished(0, activity.getString(ResourceUtils.getStringId(activity,"r1_sdk_file_not_exists")));
            return;
        }

        FileInputStream fis = null;
        boolean fileValid = true;
        // Opening a stream only tests that the file can be read; the stream is closed straight
        // away and the upload later works from the path.
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            fileValid = false;
            callback.onFinished(0, e.getMessage());
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (Exception e) {
                    //ignore
                }
            }
        }
        if (!fileValid) {
            return;
        }

        //获取公有参数
        String appId = SDKConfigManager.getInstance().getGameConfig().getStringData("FACEBOOK_APP_ID");
        String gameId = SDKConfigManager.getInstance().getGameConfig().getStringData("PRODUCTID");
        String loginAccount = UserSession.getInstance().getLoginAccount();
        // Device time in seconds; each signed request later puts its own server-corrected
        // timestamp into its entity.
        String timestamp = String.valueOf(System.currentTimeMillis()/1000);
        //请求参数的bundle
        final Bundle bundle =  new Bundle();
        bundle.putString("achievementId", achievementId);
        bundle.putString("serverId", serverId);
        bundle.putString("roleId", roleId);
        bundle.putString("roleName", roleName);
        bundle.putString("appId", appId);
        bundle.putString("gameId", gameId);
        bundle.putString("timestamp", timestamp);
        bundle.putString("loginAccount", loginAccount);

        // syncTimeAndShare reads this field when it starts, not the argument, so it has to be set
        // before.
        filePath = path;

        syncTimeAndShare(activity,bundle,callback);
    }

    /**
     * 先校准服务器时间，再进行分享
     */
    private void syncTimeAndShare(final Activity activity,final Bundle bundle, final ShareCallback callback) {
        // appHost is joined directly to the path, so it has to end with the separator the path
        // expects.
        final String url = appHost + "common/time";
        // Taken now, so a share started while this one syncs time does not change its image.
        final String path = filePath;
        requestServerTimestamp(activity, url, secretKey, bundle, new ResultCallback<Long>() {

            @Override
            public void onSuccess(int resultCode, Long serverTime) {
                long deviceTimeSeconds = System.currentTimeMillis() / 1000;
                // Server minus device seconds: server 1015 and device 1000 give 15, and later
                // requests add 15 to device time.
                long difference = serverTime - deviceTimeSeconds;
                LogHelper.i(TAG, "requestServerTimestamp callbackSuccess"
                        + " serverTime:" + serverTime + " difference:" + difference);
                // Stored in the shared Bundle so uploadShareContent and requestShareReward can
                // correct their timestamps.
                bundle.putLong("difference", difference);

                uploadShareContent(activity,path,bundle,callback);
            }

            @Override
            public void onFailure(int resultCode, String message) {
                // A server failure arrives as code 0 and a transport error as 10001; both are
                // passed through unchanged.
                callback.onFinished(resultCode, message);
            }

            @Override
            public void onError(int resultCode, String message) {
                callback.onFinished(resultCode, message);
            }
        });
    }

    /**
     * 先上传分享的资源及信息到服务器，获取分享内容
     */
    private void uploadShareContent(final Activity activity,String path, final Bundle bundle, final ShareCallback callback){
        //分享信息上传到自己的服务器
        final String shareFBUrl = appHost + "ingame/get_share_content";

        RequestEntity entity = new RequestEntity(bundle);
        // Same correction as buildRequestEntity, but without its account and game fields; put
        // replaces any timestamp the entity took from the Bundle.
        String timestamp = String.valueOf(System.currentTimeMillis()/1000 + bundle.getLong("difference"));
        //公共参数加入时间戳，同时计算sign
        entity.put("timestamp", timestamp);
        String sign = signParams(entity, secretKey);
        entity.put("sign", sign);
        //处理图片文件，并上传文件
        FileUtils.processFile(path);
        // The image is sent under the name pic together with the signed fields.
        HttpRequestManager.getInstance().uploadFile(activity, shareFBUrl, "pic", path, entity, true, new RequestCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject result) {
                boolean isSuccess = parseResult(result, null);
                JSONObject object = result.optJSONObject("data");
                if (isSuccess && object != null) {
                    LogHelper.i(TAG, "requestServerUploadFile onSocialSuccess object=" + object.toString());
                    String title = object.optString("TITLE");
                    String url = object.optString("LINK");
                    String thumbUrl =  object.optString("THUMB");
                    String description = object.optString("DESCRIPTION");
                    String shareToken = object.optString("TOKEN");
                    // Kept in the Bundle so the reward request, which builds its entity from it,
                    // sends the token back.
                    bundle.putString("token", shareToken);

                    shareToFacebook(activity,title,description,thumbUrl,url,bundle,callback);
                } else {
                    callback.onFinished(0, result.optString("msg"));
                }
            }

            @Override
            public void callbackError(String errorMsg) {
                callback.onFinished(0,errorMsg);
            }
        });
    }

    private void shareToFacebook(final Activity activity,String title, String description,
                                       String thumbUrl, String url, final Bundle bundle, final ShareCallback callback) {
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.title = title;
        shareInfo.description = description;
        shareInfo.thumbUrl = thumbUrl;
        shareInfo.linkUrl = url;
        SocialCallback<Bundle> socialCallback = new SocialCallback<Bundle>() {

            @Override
            public void onFailure(int resultCode, String msg) {
                LogHelper.w(TAG, "requestFBShare onFailed code = " + resultCode + " msg = " + msg);
                callback.onFinished(resultCode, msg);
            }

            @Override
            public void onCancel() {
                LogHelper.w(TAG, "requestFBShare onCancel");
                // Cancelling reports -1 with the fixed message cancel, kept apart from the 0 used
                // for failures.
                callback.onFinished(-1, "cancel");
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> extInfo) {
                LogHelper.w(TAG, "requestFBShare onError code = " + code + " msg = " + msg);
                callback.onFinished(code, msg);
            }

            @Override
            public void onSuccess(Bundle data) {
                // The post id from the social platform goes to the reward request, which leaves
                // out an empty one.
                String postId = data.getString("postId");
                 requestShareReward(activity, postId, bundle, callback);
            }
        };
        new SocialManager().getSocialPlatform(PlatformInfo.Platform.FACEBOOK)
                .share(activity, shareInfo, socialCallback);
    }

    private void requestShareReward(final Activity activity, String postId, final Bundle bundle, final ShareCallback callback) {
        String url = appHost + "ingame/get_share_reward";
        RequestEntity entity = new RequestEntity(bundle);
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000 + bundle.getLong("difference"));
        entity.put("timestamp", timestamp);
        // The sign is computed before postId is added, so postId is not part of the signed string.
        String sign = signParams(entity, secretKey);
        entity.put("sign", sign);
        if (!StringUtils.isEmpty(postId)) {
            entity.put("postId", postId);
        }

        HttpRequestManager.getInstance().doPostRequest(activity, url, entity, true, new RequestCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                String msg = result.optString("msg");

                int code = result.optInt("result");
                // Only result 1 counts as a granted reward; any other value, including a missing
                // one, reports 0 with the server's msg.
                if (code == 1) {
                    callback.onFinished(1, msg);
                } else {
                    callback.onFinished(0, msg);
                }
            }

            @Override
            public void callbackError(String msg) {
                callback.onFinished(0, msg);
            }
        });
    }

    /**
     * Receives the single end result of a share: 1 when the reward request succeeds, 0 for local
     * and server failures, -1 on cancel, 10001 for a failed time request, or the social platform's
     * own codes.
     */
    public interface ShareCallback {
        void onFinished(int resultCode, String msg);
    }
}
