// Replaces com.lzy.okgo.request.base.Request (OkGo HTTP library): a request's url, tag and parameters,
// and its execution through OkHttp with the callbacks on the main thread.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public abstract class Request<T, R extends Request> {
    /** The requests executed and not yet finished or cancelled, for cancelTag. */
    private static final List<Request<?, ?>> RUNNING = new ArrayList<>();

    protected final String url;
    protected Object tag;
    protected final HttpParams params = new HttpParams();
    protected final HttpHeaders headers = new HttpHeaders();

    private volatile boolean canceled;
    private volatile Call rawCall;
    private int retried;

    public Request(String url) {
        this.url = url;
    }

    public HttpHeaders getHeaders() {
        return headers;
    }

    /** The OkHttp request for url with allParams (the common parameters, then the request's own). */
    protected abstract okhttp3.Request generateRequest(HttpParams allParams);

    /**
     * onStart runs on the main thread before the request is sent; convertResponse runs on an OkHttp
     * thread; onSuccess or onError, then onFinish, run on the main thread. Transport failures are
     * retried OkGo.getRetryCount() times.
     */
    public <C> void execute(final Callback<C> callback) {
        synchronized (RUNNING) {
            RUNNING.add(this);
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start(callback);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    start(callback);
                }
            });
        }
    }

    /** Cancels the requests executed with this tag (equals), or all of them for no tag; their callbacks are not called any more. */
    public static void cancelTag(Object tag) {
        List<Request<?, ?>> toCancel = new ArrayList<>();
        synchronized (RUNNING) {
            for (Request<?, ?> request : RUNNING) {
                if (tag == null || tag.equals(request.tag)) toCancel.add(request);
            }
            RUNNING.removeAll(toCancel);
        }
        for (Request<?, ?> request : toCancel) {
            request.canceled = true;
            Call call = request.rawCall;
            if (call != null) call.cancel();
        }
    }

    @SuppressWarnings("unchecked")
    private <C> void start(final Callback<C> callback) {
        if (canceled) return;
        callback.onStart((Request) this);
        HttpParams allParams = new HttpParams();
        allParams.put(OkGo.getInstance().getCommonParams());
        allParams.put(params);
        okhttp3.Request request;
        try {
            request = generateRequest(allParams);
        } catch (RuntimeException e) {
            // e.g. an unparsable url
            deliver(callback, Response.<C>error(null, null, e), false);
            return;
        }
        rawCall = OkGo.getInstance().getOkHttpClient().newCall(request);
        rawCall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (canceled || call.isCanceled()) return;
                if (retried < OkGo.getInstance().getRetryCount()) {
                    retried++;
                    rawCall = call.clone();
                    rawCall.enqueue(this);
                    if (canceled) rawCall.cancel();
                    return;
                }
                deliver(callback, Response.<C>error(call, null, e), false);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    if (!response.isSuccessful()) {
                        deliver(callback, Response.<C>error(call, response,
                                new IOException("HTTP " + response.code() + " " + response.message())), false);
                        return;
                    }
                    C body = callback.convertResponse(response);
                    deliver(callback, Response.success(body, call, response), true);
                } catch (Throwable t) {
                    deliver(callback, Response.<C>error(call, response, t), false);
                } finally {
                    response.close();
                }
            }
        });
    }

    private <C> void deliver(final Callback<C> callback, final Response<C> response, final boolean success) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (RUNNING) {
                    RUNNING.remove(Request.this);
                }
                if (canceled) return;
                if (success) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
                callback.onFinish();
            }
        });
    }
}
