/*
 * Sends the text typed in et_feedback to the feedback endpoint. One click handler serves both the
 * send and close views and plays a click sound first. Send builds and shows a LoadMyDialog, then
 * posts the message with the session fields from the stored login data, and the callback dismisses
 * the dialog on success and on error. The activity finishes after a response whose code is 1, or
 * when close is tapped.
 */
package com.mibelix.reading.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mibelix.reading.R;
import com.mibelix.reading.base.BaseActivity;
import com.mibelix.reading.http.Api;
import com.mibelix.reading.http.DialogCallback;
import com.mibelix.reading.model.BaseModel;
import com.mibelix.reading.model.LoginModel;
import com.mibelix.reading.widget.LoadMyDialog;
import com.huhx0015.hxaudio.audio.HXSound;
import com.ideal.library.utils.ToastUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private EditText etFeedback;
    private LinearLayout vSend;
    /**
     * A new dialog is created on every send, and the callbacks dismiss the instance held here when
     * they run.
     */
    private LoadMyDialog loadMyDialog;
    private ImageView ivClose;

    @Override
    public void initViews(Bundle savedInstanceState) {
        etFeedback = findViewById(R.id.et_feedback);
        vSend = findViewById(R.id.v_send);
        ivClose = findViewById(R.id.iv_close);

        vSend.setOnClickListener(this);
        ivClose.setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public int setContentViewID() {
        return R.layout.activity_feedback;
    }

    @Override
    public void onClick(View view) {
        // The sound plays for any click routed here, before the id check.
        HXSound.sound().load(R.raw.ef_button).play(this);
        int id = view.getId();
        if (id == R.id.v_send) {
            feedback();
        } else if (id == R.id.iv_close) {
            finish();
        }
    }

    private void feedback() {
        // The dialog can be cancelled with back but not by touching outside it.
        loadMyDialog = new LoadMyDialog.Builder(this)
                .setMessage("加载中...")
                .setCancelable(true)
                .setCancelOutside(false).create();
        loadMyDialog.show();

        HttpParams httpParams = new HttpParams();
        LoginModel.DataBean userInfoModel = config.getUserInfoModel().getData();
        // The session fields are added only when login data exists.
        if (null != userInfoModel) {
            httpParams.put("br_access_token", userInfoModel.getAccessToken());
            httpParams.put("br_uid", userInfoModel.getUid());
            httpParams.put("br_kid", userInfoModel.getKid().getId());
        }
        // The text is sent exactly as typed, including when the field is empty.
        httpParams.put("msg", etFeedback.getText().toString());

        OkGo.<BaseModel>post(Api.FEEDBACK)
                .tag(this)
                .params(httpParams)
                .execute(new DialogCallback<BaseModel>() {
                    // Only code 1 counts as accepted; any other code closes the dialog without a
                    // message and leaves the activity open for another try.
                    @Override
                    public void onSuccess(Response<BaseModel> response) {
                        loadMyDialog.dismiss();
                        BaseModel body = response.body();
                        if (body != null && body.getCode() == 1) {
                            ToastUtil.showShortToastSafe(FeedbackActivity.this, "提交成功");
                            finish();
                        }
                    }

                    // OkGo reports a failed request here; the dialog closes, a failure toast is
                    // shown, and the typed text stays in the field.
                    @Override
                    public void onError(Response<BaseModel> response) {
                        loadMyDialog.dismiss();
                        ToastUtil.showShortToastSafe(FeedbackActivity.this, "提交失败");
                    }
                });
    }
}
