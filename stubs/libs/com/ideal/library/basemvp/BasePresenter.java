// Replaces com.ideal.library.basemvp.BasePresenter (a small utility library): the presenter of MVP,
// observing the lifecycle of the screen that holds it.
package com.ideal.library.basemvp;

import android.content.Context;

import androidx.lifecycle.LifecycleObserver;

public class BasePresenter<M extends BaseModel, V extends BaseView> implements LifecycleObserver {
    protected Context mContext;
    protected M mModel;
    protected V mView;

    public void setContext(Context context) {
        this.mContext = context;
    }

    public void setMV(M model, V view) {
        this.mModel = model;
        this.mView = view;
    }
}
