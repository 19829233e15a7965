/*
 * Wraps JsonCallback with a loading dialog: a constructor prepares it for the given activity,
 * onStart shows it with the tip text, and onFinish closes it.
 */
package com.mibelix.reading.http;

import android.app.Activity;

import com.mibelix.reading.widget.LoadingDialog;
import com.lzy.okgo.request.base.Request;

public abstract class DialogCallback<T> extends JsonCallback<T> {
    /**
     * Holds "" unless the three-argument constructor is called with isShowDialog true.
     */
    private String tips = "";

    public DialogCallback() {
    }

    public DialogCallback(Activity activity) {
        if (activity != null) {
            LoadingDialog.initMyDialog(activity);
        }
    }

    public DialogCallback(Activity activity, boolean isShowDialog) {
        // Unlike the one-argument constructor, the activity is not null-checked here.
        if (isShowDialog) {
            LoadingDialog.initMyDialog(activity);
        }
    }

    public DialogCallback(Activity activity, boolean isShowDialog, String tip) {
        if (isShowDialog) {
            this.tips = tip;
            LoadingDialog.initMyDialog(activity);
        }
    }


    @Override
    public void onStart(Request<T, ? extends Request> request) {
        // super.onStart is not called here; the dialog is shown with tips, which may be "".
        LoadingDialog.showMyDialog(tips);
    }

    @Override
    public void onFinish() {
        LoadingDialog.closeMyDialog();
    }
}
