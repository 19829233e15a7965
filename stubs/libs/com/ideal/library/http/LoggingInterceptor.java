// Replaces com.ideal.library.http.LoggingInterceptor (a small utility library): logs each request and
// its response through the app's Logger, leaving the response body unread for the app.
package com.ideal.library.http;

import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

public class LoggingInterceptor implements Interceptor {
    /** At most this many bytes of a text response body are logged. */
    private static final long MAX_BODY_LOG = 64 * 1024;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        StringBuilder sent = new StringBuilder();
        sent.append("--> ").append(request.method()).append(' ').append(request.url());
        if (request.body() instanceof FormBody) {
            // a form body holds its fields in memory, so writing it out here costs nothing
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            sent.append('\n').append(buffer.readUtf8());
        } else if (request.body() != null) {
            sent.append("\n(").append(request.body().contentType()).append(" body)");
        }
        Logger.d(sent.toString());

        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            Logger.d("<-- HTTP FAILED " + request.method() + ' ' + request.url() + ": " + e);
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);

        StringBuilder received = new StringBuilder();
        received.append("<-- ").append(response.code()).append(' ').append(response.message()).append(' ')
                .append(request.method()).append(' ').append(request.url()).append(" (").append(tookMs).append("ms)");
        ResponseBody body = response.body();
        if (body != null && isText(body.contentType())) {
            // peekBody copies the first bytes and leaves the body itself to the app
            received.append('\n').append(response.peekBody(MAX_BODY_LOG).string());
        }
        Logger.d(received.toString());
        return response;
    }

    private static boolean isText(MediaType type) {
        if (type == null) return false;
        if ("text".equals(type.type())) return true;
        String subtype = type.subtype().toLowerCase();
        return subtype.contains("json") || subtype.contains("xml") || subtype.contains("x-www-form-urlencoded");
    }
}
