/*
 * OkHttp interceptor that fails a request before it is sent when no network is connected, and
 * otherwise passes it down the chain unchanged.
 */
package com.mibelix.reading.utils;

import com.mibelix.reading.MyApplication;
import com.ideal.library.utils.NetWorkUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class NetWorkInterceptor implements Interceptor {


    @Override
    public Response intercept(Chain chain) throws IOException {
        if (!NetWorkUtil.isNetworkConnected(MyApplication.getContext())) {
            throw new NoNetworkException();
        }
        return chain.proceed(chain.request());
    }

    /**
     * Extends IOException so that OkHttp reports it through its normal failure path.
     */
    public class NoNetworkException extends IOException {
    }

}
