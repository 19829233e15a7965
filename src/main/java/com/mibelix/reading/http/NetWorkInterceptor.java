/*
 * Fails each OkHttp call before it is sent when NetWorkUtil reports no connection, throwing
 * NoNetworkException, an IOException that JsonCallback.onError maps to the network toast.
 */
package com.mibelix.reading.http;

import com.mibelix.reading.MyApplication;
import com.ideal.library.utils.NetWorkUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class NetWorkInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        if (!NetWorkUtil.isNetworkConnected(MyApplication.getContext())){
            throw  new NoNetworkException();
        }
        // The request continues unchanged when a connection exists.
        return chain.proceed(chain.request());
    }

    public class NoNetworkException extends IOException{
    }
}
