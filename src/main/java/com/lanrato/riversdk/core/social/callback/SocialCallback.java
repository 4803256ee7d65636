/*
 * Callback for a social action: success carries data, and failure or error carries a code and
 * message.
 */
package com.lanrato.riversdk.core.social.callback;

import java.util.Map;

/**
 * Result of a social action.
 */
public interface SocialCallback<T> {
    void onSuccess(T data);

    void onFailure(int code, String msg);

    void onCancel();

    void onError(int code, String msg, Map<String, Object> extInfo);
}
