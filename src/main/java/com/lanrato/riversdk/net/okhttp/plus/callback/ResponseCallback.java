/*
 * Delivers an OkHttp Response to the two abstract callbacks: onResponse checks the status,
 * converts the body with the given ResponseConverter, and always closes the response before
 * reporting either outcome.
 */
package com.lanrato.riversdk.net.okhttp.plus.callback;

import com.lanrato.riversdk.net.okhttp.plus.converter.ResponseConverter;

import java.io.IOException;

import okhttp3.Response;

/**
 * Result of a request, on OkHttp's thread: a 2xx body converted to T with its HTTP code, or the
 * failure (transport error, cancel, or a non-2xx code as an IOException).
 */
public abstract class ResponseCallback<T> {
    private final ResponseConverter converter;

    public ResponseCallback(ResponseConverter converter) {
        this.converter = converter;
    }

    public abstract void onSuccess(int code, T result);

    public abstract void onFailure(Throwable e);

    @SuppressWarnings("unchecked")
    public void onResponse(Response response) {
        T result;
        try {
            // isSuccessful holds for codes 200 to 299 only, so a 404 becomes an IOException such
            // as "HTTP 404 Not Found" and goes to onFailure.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + response.message());
            }
            result = (T) converter.convert(response);
        } catch (IOException e) {
            onFailure(e);
            return;
        } finally {
            response.close();
        }
        // This runs outside the try, so an exception thrown by onSuccess never reaches onFailure;
        // the status code can still be read after close.
        onSuccess(response.code(), result);
    }
}
