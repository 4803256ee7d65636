/*
 * Callback contract for an auth step, which ends either with a typed result or with an int code
 * and a message.
 */
package com.lanrato.riversdk.core.auth.callback;

/**
 * Result of AuthHandler.setup / authorize. Codes: -1 sign-in failed, -2 unsupported operation.
 */
public interface AuthCallback<T> {

    void onSuccess(T result);

    void onFailure(int code, String msg);
}
