// Stand-in for the Kakao SDK (KakaoLink share), not served; only the members the SDK calls.
package com.kakao.kakaolink.v2;

import android.content.Context;
import android.text.TextUtils;

import com.kakao.message.template.ContentObject;
import com.kakao.message.template.FeedTemplate;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

/**
 * Sends at once, without KakaoTalk. Like Kakao's server, it rejects a feed without an image or a
 * web link.
 */
public class KakaoLinkService {
    private static final KakaoLinkService INSTANCE = new KakaoLinkService();

    public static KakaoLinkService getInstance() {
        return INSTANCE;
    }

    public void sendDefault(Context context, FeedTemplate params, ResponseCallback<KakaoLinkResponse> callback) {
        ContentObject content = params.getContent();
        if (TextUtils.isEmpty(content.getImageUrl()) || TextUtils.isEmpty(content.getLink().getWebUrl())) {
            callback.onFailure(new ErrorResult(-2, "invalid parameter: imageUrl and link are required"));
        } else {
            callback.onSuccess(new KakaoLinkResponse());
        }
    }
}
