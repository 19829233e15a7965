/*
 * Turns an OkGo response body into T with Gson, then converts server failure codes into exceptions
 * that onError reports. The target type comes from the Type constructor, else from the Class
 * constructor, else from the subclass's generic type argument. Codes 1, 2 and 6 pass; code 3
 * throws with message "3", which onError answers by opening LoginActivity; any other code throws
 * with the server message, which is shown as a toast.
 */
package com.mibelix.reading.http;

import android.content.Intent;

import com.mibelix.reading.MyApplication;
import com.mibelix.reading.login.LoginActivity;
import com.mibelix.reading.model.BaseModel;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.ideal.library.utils.StringUtil;
import com.ideal.library.utils.ToastUtil;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.base.Request;
import com.orhanobut.logger.Logger;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.UnknownHostException;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class JsonCallback<T> extends AbsCallback<T> {
    /**
     * Can only be turned off through the boolean constructor, which leaves type and clazz null.
     */
    private boolean isShowToast = true;
    private Type type;
    private Class<T> clazz;
    /**
     * Holds the last parsed result; reset to null on each conversion.
     */
    public T mData;

    public JsonCallback() {
    }

    public JsonCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    public JsonCallback(Type type) {
        this.type = type;
    }

    public JsonCallback(boolean isShowToast) {
        this.isShowToast = isShowToast;
    }

    @Override
    public void onStart(Request<T, ? extends Request> request) {
        super.onStart(request);
    }

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) return null;
        mData = null;
        Gson gson = new Gson();
        JsonReader jsonReader = new JsonReader(body.charStream());
        // An explicit Type wins over a Class, so generic targets such as lists must come through
        // the Type constructor.
        if (type != null) {
            mData = gson.fromJson(jsonReader, type);
        } else if (clazz != null) {
            mData = gson.fromJson(jsonReader, clazz);
        } else {
            // Reads T from the direct superclass, e.g. new DialogCallback<Foo>(){} gives Foo; a
            // subclass that does not parameterize its superclass fails the cast.
            Type genType = getClass().getGenericSuperclass();
            Type type = ((ParameterizedType) genType).getActualTypeArguments()[0];
            mData = gson.fromJson(jsonReader, type);
        }
        // The body is read, so it and its connection are let go before the code check.
        jsonReader.close();
        // Only BaseModel results are checked; any other T is returned as parsed.
        if (mData instanceof BaseModel){
            if (((BaseModel) mData).getCode() == 1 || ((BaseModel) mData).getCode() == 2 || ((BaseModel) mData).getCode() == 6){
            }else {
                if (((BaseModel) mData).getCode() == 3){
                    throw new IllegalStateException(""+((BaseModel) mData).getCode());
                }else {
                    // A null server message makes a null exception message, which onError reports
                    // as the network toast.
                    throw new IllegalStateException(((BaseModel) mData).getMsg());
                }

            }
        }
        return mData;
    }


    @Override
    public void onError(com.lzy.okgo.model.Response<T> response) {
        super.onError(response);
        if (response==null) return;
        try {
            Logger.d(response.getException().getClass().getName() + "\n" + response.getException().getMessage());
            // Checks run in order: no network or unknown host, then a null or empty message, each
            // showing the network toast before the message itself is examined.
            if (response.getException() instanceof NetWorkInterceptor.NoNetworkException) {
                ToastUtil.showShortToastSafe(MyApplication.getContext(), "请检查网络");
            } else if (response.getException() instanceof UnknownHostException ) {
                ToastUtil.showShortToastSafe(MyApplication.getContext(), "请检查网络");
            } else if (response.getException() == null || StringUtil.isEmpty(response.getException().getMessage())) {
                ToastUtil.showShortToastSafe(MyApplication.getContext(), "请检查网络");
            } else {
                switch (response.getException().getMessage()) {
                    // "3" is the message built from code 3; the login screen is opened as a new
                    // task with activities above it cleared.
                    case "3":
                        Intent i = new Intent(MyApplication.getContext(), LoginActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        MyApplication.getContext().startActivity(i);
                        break;
                    default:
                        // isShowToast silences only server messages; the network and login
                        // branches run regardless.
                        if (isShowToast)
                            ToastUtil.showShortToastSafe(MyApplication.getContext(), response.getException().getMessage());
                        break;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
