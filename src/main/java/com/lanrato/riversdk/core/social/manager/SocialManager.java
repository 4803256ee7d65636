/*
 * Maps a platform to the object that performs a share. FACEBOOK is the only one accepted.
 */
package com.lanrato.riversdk.core.social.manager;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.facebook.social.platform.FacebookSocialPlatform;

/**
 * Picks the social platform that carries out a share. Facebook is the only one.
 */
public class SocialManager {

    /**
     * Any other platform, including null, throws IllegalArgumentException. Each call returns a new
     * FacebookSocialPlatform.
     */
    public FacebookSocialPlatform getSocialPlatform(PlatformInfo.Platform platform) {
        if (platform != PlatformInfo.Platform.FACEBOOK) {
            throw new IllegalArgumentException("no social platform for " + platform);
        }
        return new FacebookSocialPlatform();
    }
}
