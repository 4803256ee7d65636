package com.lanrato.riversdk.functions.twitter.callback;

/**
 * LoginCallback: </br>
 * <pre class="prettyprint">
 *     Twitter登录回调
 * </pre>
 */
public interface LoginCallback<T> {

    /**
     * For Twitter, the bundle holds keys from TwitterManager's KEY_LOGIN_* constants.
     */
    void onSuccess(T bundle);

    void onFailed(String msg);
}
