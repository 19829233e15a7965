package com.mibelix.reading.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.mibelix.reading.R;

/**
 * Asks where to share: a WeChat chat (R.id.v_share_weixin) or WeChat Moments
 * (R.id.v_share_friend). A tap goes to the listener, which closes the dialog and shares.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    private View.OnClickListener onShareListener;

    /**
     * @param url the link being shared (the listener shares it)
     */
    public ShareDialog(Activity activity, String url) {
        super(activity, R.style.CustomDialog);
    }

    public void setOnShareListener(View.OnClickListener onShareListener) {
        this.onShareListener = onShareListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.v_share_weixin).setOnClickListener(this);
        findViewById(R.id.v_share_friend).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (onShareListener != null) {
            onShareListener.onClick(v);
        }
    }
}
