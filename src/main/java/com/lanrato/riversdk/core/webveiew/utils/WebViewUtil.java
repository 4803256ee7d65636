/*
 * Holds the enum that names which SDK page a web view is opened for.
 */
package com.lanrato.riversdk.core.webveiew.utils;

public class WebViewUtil {

    /**
     * The SDK pages: user centre, FAQ, float-menu links and notification links.
     */
    public enum WebType {
        ACCOUNT, FAQ, FLOATVIEW_MENU, NOTIFICATION_FUNCTION
    }
}
