/*
 * Shows the kid profile (nickname, sex and birthday) fetched from the server, and opens an edit
 * screen for each field. The profile is requested again on every onResume, so returning from an
 * edit screen reloads the shown values. The kid object from the last successful reply is kept and
 * used to prefill the bundle passed to each edit screen. Each request posts the stored access
 * token, uid and kid id. An error whose message is "3" sends the user to login, and any other
 * error shows a toast.
 */
package com.mibelix.reading.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibelix.reading.R;
import com.mibelix.reading.base.BaseActivity;
import com.mibelix.reading.http.Api;
import com.mibelix.reading.http.DialogCallback;
import com.mibelix.reading.login.InputNameActivity;
import com.mibelix.reading.login.LoginActivity;
import com.mibelix.reading.login.SelectBirthdayActivity;
import com.mibelix.reading.login.SelectGenderActivity;
import com.mibelix.reading.model.KidBean;
import com.mibelix.reading.model.LoginModel;
import com.huhx0015.hxaudio.audio.HXSound;
import com.ideal.library.utils.ToastUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {


    private LinearLayout llUpdatename;
    private TextView tvUsername;
    private LinearLayout llUpdatesex;
    private TextView tvSex;
    private LinearLayout llUpdatebirthday;
    private TextView tvBirthday;
    private TextView tvLogout;
    /**
     * Latest profile from the server. It is null until the first successful reply; until then the
     * edit rows open with an empty bundle.
     */
    private KidBean kidBean;
    private ImageView ivBack;

    @Override
    public int setContentViewID() {
        return R.layout.activity_userinfo;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        llUpdatename = findViewById(R.id.ll_updatename);
        tvUsername = findViewById(R.id.tv_username);
        llUpdatesex = findViewById(R.id.ll_updatesex);
        tvSex = findViewById(R.id.tv_sex);
        llUpdatebirthday = findViewById(R.id.ll_updatebirthday);
        tvBirthday = findViewById(R.id.tv_birthday);
        tvLogout = findViewById(R.id.tv_logout);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        llUpdatename.setOnClickListener(this);
        llUpdatesex.setOnClickListener(this);
        llUpdatebirthday.setOnClickListener(this);
        tvLogout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in initData refreshes the fields each time this screen comes
        // back to the front, such as after an edit screen closes.
        getUserInfo();
    }

    private void getUserInfo() {
        // 创建请求参数
        HttpParams params = new HttpParams();
        // Credentials come from the locally stored login model. If it holds no data, the request
        // is posted with no parameters.
        LoginModel.DataBean userInfo = config.getUserInfoModel().getData();
        if(userInfo != null){
            params.put("br_access_token", userInfo.getAccessToken());
            params.put("br_uid", userInfo.getUid());
            params.put("br_kid", userInfo.getKid().getId());
        }
        // The request is tagged with this activity, which lets OkGo cancel it by tag.
        // DialogCallback is built with this activity as well.
        OkGo.<LoginModel>post(Api.USER_INFO)
                .tag(this)
                .params(params)
                .execute(new DialogCallback<LoginModel>(this) {
                    @Override
                    public void onSuccess(Response<LoginModel> response) {
                        LoginModel.DataBean data = response.body().getData();
                        // Replacing kidBean here means later edit clicks prefill with the newest
                        // values.
                        kidBean = data.getKid();
                        tvUsername.setText(kidBean.getNickName());
                        // Sex code 1 shows the male label; any other value, including 0, shows the
                        // female label.
                        tvSex.setText(kidBean.getSex()==1?"男":"女");
                        tvBirthday.setText(kidBean.getBirthday());
                    }

                    @Override
                    public void onError(Response<LoginModel> response) {
                        // A missing response is ignored with no message.
                        if(response==null){
                            return;
                        }
                        // Code 3 (an error response carries no body; JsonCallback throws the code
                        // as the text "3") sends the user to login; any other error shows the
                        // exception message.
                        if("3".equals(response.getException().getMessage())){
                            startBaseActivity(LoginActivity.class);
                        }else {
                            ToastUtil.showShortToastSafe(UserInfoActivity.this, response.getException().getMessage());
                        }
                    }
                });
    }




    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        // As in settings, every click plays the button sound before dispatching.
        HXSound.sound().load(R.raw.ef_button).play(this);
        Bundle bundle = new Bundle();
        switch(v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_updatename:
                // Each edit row adds its current value only once a profile has loaded. For
                // example, a tap before the first reply opens InputNameActivity with no "name"
                // key.
                if(kidBean!=null){
                    bundle.putString("name",kidBean.getNickName());
                }
                startBaseActivity(InputNameActivity.class,bundle);
                break;
            case R.id.ll_updatesex:
                if(kidBean!=null){
                    // Sex is passed as the raw int code, the same value the label above maps from.
                    bundle.putInt("sex",kidBean.getSex());
                }
                startBaseActivity(SelectGenderActivity.class,bundle);
                break;
            case R.id.ll_updatebirthday:
                if(kidBean!=null){
                    bundle.putString("birthday",kidBean.getBirthday());
                }
                startBaseActivity(SelectBirthdayActivity.class,bundle);
                break;
            case R.id.tv_logout:
                // Logout starts LoginActivity with no extras.
                startBaseActivity(LoginActivity.class);
                break;
        }
    }
}
