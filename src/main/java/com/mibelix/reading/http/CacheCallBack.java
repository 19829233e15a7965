/*
 * Adds request logging to DialogCallback: a log line for cache hits, network successes and errors,
 * each with the HTTP method and URL. The no-argument constructor passes a null activity, so no
 * loading dialog is set up.
 */
package com.mibelix.reading.http;

import android.app.Activity;

import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import okhttp3.Call;

public abstract class CacheCallBack<T> extends DialogCallback<T> {

    public CacheCallBack() {
        // With a null activity, DialogCallback's one-argument constructor skips
        // LoadingDialog.initMyDialog.
        super(null);
    }

    public CacheCallBack(Activity activity) {
        super(activity);
    }

    public CacheCallBack(Activity activity, boolean isShowDialog) {
        super(activity, isShowDialog);
    }

    public CacheCallBack(Activity activity, boolean isShowDialog, String tip) {
        super(activity, isShowDialog, tip);
    }


    @Override
    public void onCacheSuccess(Response<T> response) {
        Call call = response.getRawCall();
        Logger.d("请求成功  是否来自缓存：true  请求方式：" + call.request().method() + "\nurl：" + call.request().url() +"\nresponse: " + response.body().toString());
    }

    @Override
    public void onError(Response<T> response) {
        Call call = response.getRawCall();
        // The whole response is logged instead of its body, since an error response may have no
        // parsed body.
        Logger.d("请求失败  是否来自缓存：false  请求方式：" + call.request().method() + "\nurl：" + call.request().url() +"\nresponse: " + response.toString());
    }

    @Override
    public void onSuccess(Response<T> response) {
        Call call = response.getRawCall();
        Logger.d("请求成功  是否来自缓存：false  请求方式：" + call.request().method() + "\nurl：" + call.request().url() +"\nresponse: " + response.body().toString());
        System.out.println("成功返回的response: "+response.body().toString());
    }
}
