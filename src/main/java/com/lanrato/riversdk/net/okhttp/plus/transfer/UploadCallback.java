/*
 * onSuccess and onFailure still come from the inherited onResponse and converter, with the same
 * status check; this class only adds the progress callback.
 */
package com.lanrato.riversdk.net.okhttp.plus.transfer;

import com.lanrato.riversdk.net.okhttp.plus.callback.ResponseCallback;
import com.lanrato.riversdk.net.okhttp.plus.converter.ResponseConverter;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

/**
 * An upload's result plus the progress of the request body being sent.
 */
public abstract class UploadCallback<T> extends ResponseCallback<T> {

    public UploadCallback(ResponseConverter converter) {
        super(converter);
    }

    public abstract void onUIProgress(Progress progress);
}
