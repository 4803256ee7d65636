/*
 * Wraps one shared OkHttpClient so that every builder and download reuses its connection pool and
 * dispatcher. A request is described by chaining url, tag and params on a builder. It is then
 * built into an OkHttp Request either synchronously through execute or asynchronously through
 * enqueue. Build problems such as a bad URL are turned into IOExceptions. execute throws them, and
 * enqueue and download route them to the callback's onFailure instead. Upload progress is added by
 * wrapping the body, and download progress is reported while the body is copied to disk. Because
 * cancel matches on the request tag, a caller that wants to cancel must set a tag.
 */
package com.lanrato.riversdk.net.okhttp.plus;

import android.util.Pair;

import com.lanrato.riversdk.net.okhttp.plus.callback.ResponseCallback;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;
import com.lanrato.riversdk.net.okhttp.plus.transfer.DownloadCallback;
import com.lanrato.riversdk.net.okhttp.plus.transfer.UploadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * One OkHttpClient behind small request builders: GET with query params, form POST, multipart
 * upload with progress, and download to a file with progress. Requests carry a tag so cancel(tag)
 * finds them. Callbacks run on OkHttp's threads.
 */
public class OkHttpWrapper {
    /**
     * The builders are inner classes, so they all reach this one client.
     */
    private final OkHttpClient client = new OkHttpClient();

    public GetBuilder get() {
        return new GetBuilder();
    }

    public PostBuilder post() {
        return new PostBuilder();
    }

    public UploadBuilder upload() {
        return new UploadBuilder();
    }

    /**
     * Saves the body to the callback's file, tagged with the url. A failed download deletes the
     * partial file.
     */
    public void download(String url, final DownloadCallback callback) {
        Request request;
        try {
            // The url doubles as the tag, so cancel(url) stops this download. build(null) can only
            // fail on an unparsable url.
            request = get().url(url).tag(url).build(null);
        } catch (IOException e) {
            callback.onFailure(e);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = callback.getFile();
                try {
                    // Errors include a non-2xx status, which save turns into an IOException.
                    save(response, file, callback);
                } catch (IOException e) {
                    // Any failure, including a non-2xx status before anything was written, deletes
                    // the target file. The result of delete is ignored.
                    file.delete();
                    callback.onFailure(e);
                    return;
                } finally {
                    // The response is always closed, including after a failure, so the connection
                    // is released before either callback runs.
                    response.close();
                }
                // onSuccess runs only when save finished without throwing, because the catch
                // returns first.
                callback.onSuccess(file);
            }
        });
    }

    private static void save(Response response, File file, DownloadCallback callback) throws IOException {
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code() + " " + response.message());
        }
        // An unknown length (-1) is reported as total 0, then once as done/done at the end.
        long total = Math.max(response.body().contentLength(), 0);
        long current = 0;
        InputStream in = response.body().byteStream();
        // An existing file at this path is overwritten from the start.
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                current += n;
                // Progress is reported after every read. For example, reads of 8192 and 100 bytes
                // with a known length of 8292 give (8192, 8292), then (8292, 8292).
                callback.onUIProgress(new Progress(current, total));
            }
        } finally {
            out.close();
        }
        // With an unknown length, the same reads give (8192, 0) and (8292, 0), then (8292, 8292)
        // here. An empty body of length 0 gives only (0, 0).
        if (total == 0) {
            callback.onUIProgress(new Progress(current, current));
        }
    }

    /**
     * Cancels every queued or running call whose tag equals the given one.
     */
    public void cancel(Object tag) {
        // Queued and running calls are gathered into one new list, so both groups are checked in a
        // single loop.
        List<Call> calls = new ArrayList<>(client.dispatcher().queuedCalls());
        calls.addAll(client.dispatcher().runningCalls());
        for (Call call : calls) {
            // tag.equals is called on the argument, so a call with no tag set never matches.
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    private static HttpUrl parse(String url) throws IOException {
        // A null or unparsable url gives an IOException that names the url, so the callers report
        // it the same way as a network failure.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new IOException("invalid url: " + url);
        }
        return httpUrl;
    }

    private static String value(String value) {
        // A null parameter value is sent as an empty string rather than dropping the key.
        return value == null ? "" : value;
    }

    /**
     * A self-typed base, so that the shared setters return the concrete builder and subclass
     * methods such as file() can still be chained after them.
     */
    public abstract class RequestBuilder<B extends RequestBuilder<B>> {
        protected String url;
        protected Object tag;
        protected Map<String, String> params;

        /**
         * The cast holds as long as each subclass passes itself as B, as the three builders here
         * do.
         */
        @SuppressWarnings("unchecked")
        public B url(String url) {
            this.url = url;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B tag(Object tag) {
            this.tag = tag;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B params(Map<String, String> params) {
            this.params = params;
            return (B) this;
        }

        /**
         * callback is given so that a builder can adapt the body to it; only UploadBuilder uses
         * it.
         */
        protected abstract Request build(ResponseCallback<?> callback) throws IOException;

        public Response execute() throws IOException {
            // Synchronous calls are built with no callback, so an upload run this way reports no
            // progress.
            return client.newCall(build(null)).execute();
        }

        public void enqueue(final ResponseCallback<?> callback) {
            Request request;
            try {
                request = build(callback);
            } catch (IOException e) {
                // A build failure reaches onFailure on the calling thread, before any network work
                // starts.
                callback.onFailure(e);
                return;
            }
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onFailure(e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // The Response is handed to the callback as it is; it is not closed here.
                    callback.onResponse(response);
                }
            });
        }
    }

    public class GetBuilder extends RequestBuilder<GetBuilder> {
        @Override
        protected Request build(ResponseCallback<?> callback) throws IOException {
            HttpUrl.Builder builder = parse(url).newBuilder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // Parameters are added as encoded query parameters after any query already in
                    // url.
                    builder.addQueryParameter(e.getKey(), value(e.getValue()));
                }
            }
            return new Request.Builder().url(builder.build()).tag(tag).build();
        }
    }

    public class PostBuilder extends RequestBuilder<PostBuilder> {
        @Override
        protected Request build(ResponseCallback<?> callback) throws IOException {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    form.add(e.getKey(), value(e.getValue()));
                }
            }
            // Parameters go into a form-encoded body, and the url is used as given.
            return new Request.Builder().url(parse(url)).tag(tag).post(form.build()).build();
        }
    }

    public class UploadBuilder extends RequestBuilder<UploadBuilder> {
        private Pair<String, File> file;

        /**
         * The multipart field name and the file sent under it.
         */
        public UploadBuilder file(Pair<String, File> file) {
            // The Pair is read only in build, so it can be set before or after params.
            this.file = file;
            return this;
        }

        @Override
        protected Request build(ResponseCallback<?> callback) throws IOException {
            MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    form.addFormDataPart(e.getKey(), value(e.getValue()));
                }
            }
            if (file != null) {
                // The part's content type is guessed from the file's extension, and a name with no
                // known type falls back to application/octet-stream.
                String type = URLConnection.guessContentTypeFromName(file.second.getName());
                MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
                // The file is read when the body is written, not here, so it must still exist at
                // send time.
                form.addFormDataPart(file.first, file.second.getName(), RequestBody.create(mediaType, file.second));
            }
            RequestBody body = form.build();
            if (callback instanceof UploadCallback) {
                // The body is wrapped only for an UploadCallback; other callbacks get the plain
                // multipart body.
                body = new ProgressBody(body, (UploadCallback<?>) callback);
            }
            return new Request.Builder().url(parse(url)).tag(tag).post(body).build();
        }
    }

    /**
     * Reports the bytes written to the connection after each chunk.
     */
    private static class ProgressBody extends RequestBody {
        private final RequestBody body;
        private final UploadCallback<?> callback;

        /**
         * The wrapper counts the wrapped body's bytes without changing its content type or length.
         */
        ProgressBody(RequestBody body, UploadCallback<?> callback) {
            this.body = body;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // An unknown length (-1) is reported as a total of 0.
            final long total = Math.max(contentLength(), 0);
            // A new counting sink is made on every writeTo, so a body that is written again
            // restarts its count at zero.
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long current;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    current += byteCount;
                    // Each report comes after the bytes reach the underlying sink. For example, a
                    // 20000-byte body written in chunks of 8192, 8192 and 3616 reports 8192, 16384
                    // and then 20000.
                    callback.onUIProgress(new Progress(current, total));
                }
            });
            body.writeTo(counting);
            // Okio.buffer keeps bytes of its own, so without this flush the last chunk would never
            // reach the connection and the final progress report would be missing.
            counting.flush();
        }
    }
}
