// Stand-in for the Facebook Android SDK (login part), not served; only the members the SDK calls.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
