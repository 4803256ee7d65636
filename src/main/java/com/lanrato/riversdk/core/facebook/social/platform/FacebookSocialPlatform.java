/*
 * Builds a link post from a ShareInfo and hands it to the Facebook share dialog. Each outcome is
 * mapped onto the SocialCallback: success carries the post id in a Bundle, cancel is passed on,
 * and an error becomes code 0 with the exception's message.
 */
package com.lanrato.riversdk.core.facebook.social.platform;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.lanrato.riversdk.core.social.callback.SocialCallback;
import com.lanrato.riversdk.core.social.model.ShareInfo;

/**
 * Shares a link through the Facebook share dialog. Success hands back a Bundle with "postId".
 */
public class FacebookSocialPlatform {

    /**
     * Made once per instance and given to every dialog this instance opens; the dialog reports
     * results through it.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    public void share(Activity activity, ShareInfo shareInfo, final SocialCallback<Bundle> callback) {
        // Title, description, thumb and link are copied from ShareInfo; the two URLs are parsed
        // with Uri.parse.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle(shareInfo.title)
                .setContentDescription(shareInfo.description)
                .setImageUrl(Uri.parse(shareInfo.thumbUrl))
                .setContentUrl(Uri.parse(shareInfo.linkUrl))
                .build();
        ShareDialog dialog = new ShareDialog(activity);
        dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Bundle data = new Bundle();
                // getPostId may be null, for example when no post id comes back, so "postId" may
                // hold null.
                data.putString("postId", result.getPostId());
                callback.onSuccess(data);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                // Errors always use code 0 and no extra map; only the exception message tells them
                // apart.
                callback.onError(0, error.getMessage(), null);
            }
        });
        // The callback is registered before show, so the dialog's result has a listener when it
        // arrives.
        dialog.show(content);
    }
}
