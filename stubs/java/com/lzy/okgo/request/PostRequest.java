// Stand-in for the unserved OkGo (com.lzy.net:okgo) POST request: only the members this app calls, over OkHttp 3.
package com.lzy.okgo.request;

import android.os.Handler;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSink;
import okio.Okio;

/** Sends JSON (upJson), a multipart form (when files are set) or a plain form. */
public class PostRequest {

    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");

    private final String url;
    private final Request.Builder builder = new Request.Builder();
    private final HttpParams params = new HttpParams();
    private String json;
    private Object tag;

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest headers(String key, String value) {
        if (value != null) builder.header(key, value);
        return this;
    }

    /**
     * The isReplace flags are ignored in this stub, so a key set again always replaces its earlier
     * text, unlike OkGo, where passing false adds the value alongside the ones already under that
     * key.
     */
    public PostRequest params(String key, String value, boolean... isReplace) {
        params.put(key, value);
        return this;
    }

    public PostRequest params(String key, File file) {
        params.put(key, file);
        return this;
    }

    public PostRequest params(HttpParams more) {
        params.urlParams.putAll(more.urlParams);
        for (Map.Entry<String, List<File>> e : more.fileParams.entrySet()) params.putFileParams(e.getKey(), e.getValue());
        return this;
    }

    public PostRequest upJson(String json) {
        this.json = json;
        return this;
    }

    public PostRequest tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public String getBaseUrl() {
        return url;
    }

    public void execute(final StringCallback callback) {
        final Handler main = OkGo.getInstance().getDelivery();
        final Request request;
        try {
            request = builder.url(url).tag(tag).post(new CountingBody(body(), callback, main)).build();
        } catch (IllegalArgumentException e) {
            Exception error = new IllegalArgumentException("unexpected url: " + url, e);
            main.post(() -> callback.onError(new Response<String>(null, error, null)));
            return;
        }
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            private int retries;

            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) return;
                if (retries++ < OkGo.getInstance().getRetryCount()) {
                    call.clone().enqueue(this);
                    return;
                }
                main.post(() -> callback.onError(new Response<String>(null, e, null)));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                String text;
                try (ResponseBody body = raw.body()) {
                    text = read(body, callback, main);
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                if (call.isCanceled()) return;
                if (raw.isSuccessful()) {
                    main.post(() -> callback.onSuccess(new Response<>(text, null, raw)));
                } else {
                    IOException e = new IOException("network error! http response code is " + raw.code() + " " + raw.message());
                    main.post(() -> callback.onError(new Response<String>(null, e, raw)));
                }
            }
        });
    }

    private RequestBody body() {
        if (json != null) return RequestBody.create(JSON, json);
        if (params.fileParams.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.urlParams.entrySet())
                form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : params.urlParams.entrySet())
            multipart.addFormDataPart(e.getKey(), e.getValue() == null ? "" : e.getValue());
        for (Map.Entry<String, List<File>> e : params.fileParams.entrySet()) {
            for (File file : e.getValue()) {
                String type = URLConnection.guessContentTypeFromName(file.getName());
                MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
                multipart.addFormDataPart(e.getKey(), file.getName(), RequestBody.create(mediaType, file));
            }
        }
        return multipart.build();
    }

    /** Reads the answer as text, reporting download progress when its length is known. */
    private static String read(ResponseBody body, StringCallback callback, Handler main) throws IOException {
        if (body == null) return null;
        long total = body.contentLength();
        if (total <= 0) return body.string();
        BufferedSource source = body.source();
        Buffer buffer = new Buffer();
        Meter meter = new Meter(total);
        long n;
        while ((n = source.read(buffer, 8192)) != -1) {
            Progress p = meter.add(n);
            if (p != null) main.post(() -> callback.downloadProgress(p));
        }
        MediaType type = body.contentType();
        return buffer.readString(type != null && type.charset() != null ? type.charset() : java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Turns counted bytes into Progress, at most every 100 ms and always at the end. */
    private static final class Meter {
        private final long total;
        private final long start = System.currentTimeMillis();
        private long done, last;

        Meter(long total) {
            this.total = total;
        }

        Progress add(long n) {
            done += n;
            long now = System.currentTimeMillis();
            if (done < total && now - last < 100) return null;
            last = now;
            long speed = done * 1000 / Math.max(1, now - start);
            return new Progress(done, total, speed);
        }
    }

    /** Wraps the request body to report upload progress. */
    private static final class CountingBody extends RequestBody {
        private final RequestBody body;
        private final StringCallback callback;
        private final Handler main;

        CountingBody(RequestBody body, StringCallback callback, Handler main) {
            this.body = body;
            this.callback = callback;
            this.main = main;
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
            long total = contentLength();
            if (total <= 0) {
                body.writeTo(sink);
                return;
            }
            final Meter meter = new Meter(total);
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    Progress p = meter.add(byteCount);
                    if (p != null) main.post(() -> callback.uploadProgress(p));
                }
            });
            body.writeTo(counting);
            counting.flush();
        }
    }
}
