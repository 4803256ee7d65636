/*
 * Builds signed URLs for SDK pages by appending the game config and session values as query
 * parameters.
 */
package com.lanrato.riversdk.global.webview.helper;

import android.net.Uri;

import com.lanrato.riversdk.common.encrypt.Encrypter;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.SDKConfigManager;
import com.lanrato.riversdk.core.model.UserSession;

/**
 * Adds the session's parameters to SDK page and link URLs.
 */
public class WebViewUrlBuilder {

    /**
     * Appends gameId, gameCode, userId, loginAccount, roleId, language (the session's), timeStamp
     * and sign (Encrypter over loginAccount + userId + gameCode + timeStamp + secret key, each as
     * written, absent ones empty) to the query, ahead of any "#" page route. An empty URL is
     * returned as it is.
     */
    public static String buildLinkUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return url;
        }
        // Reads from the shared config and session singletons at call time, so a URL built before
        // login carries empty userId and loginAccount.
        DataMap gameConfig = SDKConfigManager.getInstance().getGameConfig();
        UserSession session = UserSession.getInstance();
        String gameCode = gameConfig.getStringData("GAMECODE", "");
        String userId = session.getUserId() == null ? "" : session.getUserId();
        String loginAccount = session.getLoginAccount() == null ? "" : session.getLoginAccount();
        String timeStamp = ActivityUtils.getTimeStamp();
        // The sign is computed from the raw values before any encoding, and it is appended
        // unencoded.
        String sign = Encrypter.encrypt(loginAccount + userId + gameCode + timeStamp + gameConfig.getStringData("SECRETKEY"));

        int hashIndex = url.indexOf('#');
        String base = hashIndex < 0 ? url : url.substring(0, hashIndex);
        String route = hashIndex < 0 ? "" : url.substring(hashIndex);
        // The separator is "&" when the base already has a query and "?" otherwise.
        StringBuilder sb = new StringBuilder(base).append(base.contains("?") ? "&" : "?");
        sb.append("gameId=").append(encode(gameConfig.getStringData("PRODUCTID")))
                .append("&gameCode=").append(encode(gameCode))
                .append("&userId=").append(encode(userId))
                .append("&loginAccount=").append(encode(loginAccount))
                .append("&roleId=").append(encode(session.getRoleId()))
                .append("&language=").append(encode(session.getLanguage()))
                .append("&timeStamp=").append(encode(timeStamp))
                .append("&sign=").append(sign);
        return sb.append(route).toString();
    }

    private static String encode(String value) {
        // Null becomes an empty value, so a missing roleId or language still yields an empty
        // parameter such as "roleId=".
        return value == null ? "" : Uri.encode(value);
    }
}
