/*
 * Derives a file extension, then a MIME type from it, using only the URL text.
 */
package com.lanrato.riversdk.core.webveiew.utils;

import android.webkit.MimeTypeMap;

import java.net.URLConnection;

public class UrlUtils {

    /**
     * The lower-case extension of the URL's last path segment, query and fragment ignored;
     * empty when there is none.
     */
    public static String getExtension(String url) {
        String path = url.split("[?#]", 2)[0];
        int schemeEnd = path.indexOf("://");
        if (schemeEnd >= 0) {
            int slash = path.indexOf('/', schemeEnd + 3);
            path = slash < 0 ? "" : path.substring(slash);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    public static String getMimeType(String url) {
        String ext = getExtension(url);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (type == null) {
            // Falls back to the JDK's name-based guess; both can fail, so the result may be null.
            type = URLConnection.guessContentTypeFromName("f." + ext);
        }
        return type;
    }
}
