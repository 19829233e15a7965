// Replaces com.lzy.okgo.callback.Callback (OkGo HTTP library): what a request reports to.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/**
 * convertResponse runs on an OkHttp thread; every other method runs on the main thread.
 */
public interface Callback<T> {
    /** Before the request is sent. */
    void onStart(Request<T, ? extends Request> request);

    /** Turns the HTTP response into the body; what it throws goes to onError. */
    T convertResponse(okhttp3.Response response) throws Throwable;

    void onSuccess(Response<T> response);

    /** Never called: no response is ever taken from a cache. */
    void onCacheSuccess(Response<T> response);

    /** Transport failure, non-2xx status or an exception from convertResponse; body() is null. */
    void onError(Response<T> response);

    /** After onSuccess or onError. */
    void onFinish();

    void uploadProgress(Progress progress);

    void downloadProgress(Progress progress);
}
