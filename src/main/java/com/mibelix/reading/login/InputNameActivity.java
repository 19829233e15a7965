/*
 * Collects a child's name in one of two modes, chosen by the launching intent. If the extras carry
 * a non-empty name, the field is prefilled, and saving sends the name to the edit-user endpoint
 * with the stored login token and ids. Otherwise saving forwards the name to SelectGenderActivity.
 * A voice prompt plays only when there are no extras at all. A text watcher toggles the clear
 * icon, and each click plays a button sound before it is handled.
 */
package com.mibelix.reading.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelix.reading.R;
import com.mibelix.reading.base.BaseActivity;
import com.mibelix.reading.eventbus.MessageEvent;
import com.mibelix.reading.http.Api;
import com.mibelix.reading.http.DialogCallback;
import com.mibelix.reading.model.KidBean;
import com.mibelix.reading.model.LoginModel;
import com.mibelix.reading.utils.AppUtils;
import com.huhx0015.hxaudio.audio.HXSound;
import com.ideal.library.utils.DimenUtils;
import com.ideal.library.utils.StringUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.orhanobut.logger.Logger;

import org.greenrobot.eventbus.EventBus;

public class InputNameActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rlBgContent;
    private LinearLayout llViewcontent;
    private EditText etNickname;
    private ImageView ivClear;
    private TextView tvSave;
    private ImageView ivBack;
    /**
     * Set only in initViews, when a non-empty name arrives. It decides whether save edits the name
     * on the server or moves on to gender selection.
     */
    private boolean isUpdate = false;

    @Override
    public void initViews(Bundle savedInstanceState) {
        rlBgContent = (RelativeLayout) findViewById(R.id.rl_bg_content);
        llViewcontent = (LinearLayout) findViewById(R.id.ll_viewcontent);
        etNickname = (EditText) findViewById(R.id.et_nickname);
        ivClear = (ImageView) findViewById(R.id.iv_clear);
        tvSave = (TextView) findViewById(R.id.tv_save);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvSave.setOnClickListener(this);
        ivClear.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        int w = DimenUtils.getScreenWidth(this);
        int h = DimenUtils.getScreenHeight(this);
        // Sizes the background panel to 13/20 of the screen width and 17/25 of its height. For a
        // 1920x1080 screen this gives 1248 by 734, because integer division truncates 734.4.
        DimenUtils.setViewLayoutParams(rlBgContent, w * 13 / 20, h * 17 / 25);

        // Extras without a non-empty name keep create mode but also skip the voice prompt, since
        // the prompt is in the no-extras branch.
        if (getIntent().getExtras() != null) {
            String name = getIntent().getExtras().getString("name");
            if (!StringUtil.isEmpty(name)) {
                Logger.d("====" + name);
                etNickname.setText(name);
                ivClear.setVisibility(View.VISIBLE);
                isUpdate = true;
                // Relabels the save button so it reads as a confirmation in edit mode.
                tvSave.setText("确定");
            }
        } else {
            HXSound.sound().load(R.raw.dub_name).play(this);
        }

    }

    @Override
    public void initData() {
        etNickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after each change, including the clear button's setText(""), so the icon
                // hides as soon as the field is empty.
                if (!TextUtils.isEmpty(editable.toString())) {
                    ivClear.setVisibility(View.VISIBLE);
                } else {
                    ivClear.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public int setContentViewID() {
        return R.layout.activity_inputname;
    }

    @Override
    public void onClick(View view) {
        HXSound.sound().load(R.raw.ef_button).play(this);
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_clear:
                etNickname.setText("");
                break;
            case R.id.tv_save:
                // The input is trimmed, so a name of only spaces counts as empty and triggers the
                // prompt toast.
                String name = etNickname.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    toast("请输入你的名字");
                } else {
                    if (isUpdate) {
                        updateUserInfo(name);
                    } else {
                        Intent intent = new Intent(this, SelectGenderActivity.class);
                        intent.putExtra("name", name);
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    private void updateUserInfo(String name) {
        HttpParams params = new HttpParams();
        // The credentials come from the stored login model. If its data is null, the request
        // carries only the name.
        LoginModel.DataBean dataBean = config.getUserInfoModel().getData();
        if (dataBean != null) {
            params.put("br_access_token", dataBean.getAccessToken());
            params.put("br_uid", dataBean.getUid());
            params.put("br_kid", dataBean.getKid().getId());
        }
        params.put("name", name);
        // Tagged with this activity, so OkGo requests can be cancelled by that tag.
        OkGo.<KidBean>post(Api.EDIT_USER)
                .tag(this)
                .params(params)
                .execute(new DialogCallback<KidBean>(this) {
                    @Override
                    public void onSuccess(Response<KidBean> response) {
                        toast("修改成功");
                        // A pending page name kept in AppUtils is broadcast once and then cleared,
                        // so a later successful save posts nothing.
                        if (!TextUtils.isEmpty(AppUtils.getLoginGoPage())) {
                            EventBus.getDefault().post(new MessageEvent(AppUtils.getLoginGoPage()));
                            AppUtils.setLoginGoPage("");
                        }
                        // This callback overrides only onSuccess, so the screen closes only after
                        // a successful edit.
                        finish();
                    }
                });
    }
}
