/*
 * Three outcomes keep a refusal from the server apart from a failed request, and both carry a
 * code.
 */
package com.lanrato.riversdk.core.callback;

/**
 * Business-level result: onSuccess (code 1), onFailure (server refused), onError (transport, 10001).
 */
public interface ResultCallback<T> {

    void onSuccess(int statusCode, T data);

    void onFailure(int statusCode, String msg);

    void onError(int statusCode, String msg);
}
