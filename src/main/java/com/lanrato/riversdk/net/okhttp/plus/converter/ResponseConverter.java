/*
 * Default converter: returns the whole body as a String through OkHttp's string(), which also
 * closes the body.
 */
package com.lanrato.riversdk.net.okhttp.plus.converter;

import java.io.IOException;

import okhttp3.Response;

/**
 * Turns a response body into the callback's result: the body text.
 */
public class ResponseConverter {

    public Object convert(Response response) throws IOException {
        return response.body().string();
    }
}
