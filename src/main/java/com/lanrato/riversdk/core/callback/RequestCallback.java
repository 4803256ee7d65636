/*
 * The result arrives either as a typed value or as an error text with no code.
 */
package com.lanrato.riversdk.core.callback;

/**
 * Transport-level result of a request: the parsed body (or file), or an error text.
 */
public interface RequestCallback<T> {

    void callbackSuccess(T result);

    void callbackError(String msg);
}
