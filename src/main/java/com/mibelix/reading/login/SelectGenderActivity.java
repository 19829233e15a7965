/*
 * Lets the user choose a child's sex by tapping one of two panels, then either saves the choice or
 * passes it on. A non-zero "sex" extra marks the screen as editing: the matching panel is
 * highlighted, and saving posts only the sex to the edit endpoint and then closes. With no sex
 * set, saving posts a sticky KidInfoEvent carrying the sex and the "name" extra and opens
 * SelectBirthdayActivity, which reads that event. gender holds the current choice and is shared by
 * the initial setup and the tap handlers.
 */
package com.mibelix.reading.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelix.reading.R;
import com.mibelix.reading.base.BaseActivity;
import com.mibelix.reading.eventbus.KidInfoEvent;
import com.mibelix.reading.eventbus.MessageEvent;
import com.mibelix.reading.http.Api;
import com.mibelix.reading.http.DialogCallback;
import com.mibelix.reading.model.KidBean;
import com.mibelix.reading.model.LoginModel;
import com.mibelix.reading.utils.AppUtils;
import com.huhx0015.hxaudio.audio.HXSound;
import com.ideal.library.utils.DimenUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import org.greenrobot.eventbus.EventBus;

public class SelectGenderActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout rlBgContent;
    private LinearLayout llViewcontent;
    private LinearLayout llBoy;
    private LinearLayout llGril;
    private TextView tvSave;
    private ImageView ivBack;


    private String name;
    /**
     * 0 means nothing has been chosen yet and blocks saving. Taps set 1 for the boy panel and 2
     * for the girl panel.
     */
    private int gender = 0;//孩子性别
    private boolean isUpdate = false;//是否时修改性别

    @Override
    public int setContentViewID() {
        return R.layout.activity_selectgender;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        rlBgContent = (RelativeLayout) findViewById(R.id.rl_bg_content);
        llViewcontent = (LinearLayout) findViewById(R.id.ll_viewcontent);

        llBoy = (LinearLayout) findViewById(R.id.ll_boy);
        llGril = (LinearLayout) findViewById(R.id.ll_gril);

        tvSave = (TextView) findViewById(R.id.tv_save);
        ivBack = (ImageView) findViewById(R.id.iv_back);

        llBoy.setOnClickListener(this);
        llGril.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        // The card uses the same sizing as the birthday screen: 13/20 of the width and 17/25 of
        // the height, rounded down.
        int screenWidth = DimenUtils.getScreenWidth(this);
        int screenHeight = DimenUtils.getScreenHeight(this);
        DimenUtils.setViewLayoutParams(rlBgContent,screenWidth*13/20,
                screenHeight*17/25);
        // Any non-zero value other than 1 counts as girl, so an extra of 3 shows the girl panel
        // and is saved as 2.
        int sex = getIntent().getExtras().getInt("sex", 0);
        if(sex!=0){//0 为未设置，1 为男，其他为女
            if(sex==1){
                llBoy.setBackgroundResource(R.mipmap.green_selected);
                llGril.setBackgroundResource(R.color.white);
                gender = 1;
            }else{
                llGril.setBackgroundResource(R.mipmap.pink_selected);
                llBoy.setBackgroundResource(R.color.white);
                gender = 2;
            }
            isUpdate = true;
        }else{
            //第一次输入性别
            tvSave.setText("确定");
            HXSound.sound().load(R.raw.dub_sex).play(this);

        }
    }

    @Override
    public void initData() {
        // The name is used only when a first-time save builds the KidInfoEvent. A missing extra
        // leaves it null in that event.
        name = getIntent().getStringExtra("name");
    }

    private void updateUserInfo() {
        HttpParams params = new HttpParams();
        LoginModel.DataBean data = config.getUserInfoModel().getData();
        if(data!=null){
            params.put("br_access_token",data.getAccessToken());
            params.put("br_uid", data.getUid());
            params.put("br_kid", data.getKid().getId());
        }
        // Only the auth fields and the chosen sex are sent, so the name extra plays no part in an
        // edit.
        params.put("sex",gender);
        PostRequest<KidBean> request = OkGo.post(Api.EDIT_USER).tag(this);
        request.params(params).
                execute(new DialogCallback<KidBean>(this) {
                    @Override
                    public void onSuccess(Response<KidBean> response) {
                        toast("修改成功");
                        // A pending page name is broadcast once as a MessageEvent and then
                        // cleared, so later edits don't resend it.
                        if(!TextUtils.isEmpty(AppUtils.getLoginGoPage())){
                            EventBus.getDefault().post(new MessageEvent(AppUtils.getLoginGoPage()));
                            AppUtils.setLoginGoPage("");
                        }
                        finish();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        HXSound.sound().load(R.raw.ef_button).play(this);
        switch (v.getId()){
            case R.id.ll_boy:
                // Selecting one panel resets the other to plain white, so only one ever looks
                // chosen.
                llBoy.setBackgroundResource(R.mipmap.green_selected);
                llGril.setBackgroundResource(R.color.white);
                gender = 1;
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_gril:
                llGril.setBackgroundResource(R.mipmap.pink_selected);
                llBoy.setBackgroundResource(R.color.white);
                gender = 2;
                break;
            case R.id.tv_save:
                // Save is refused until a panel has been picked. In first-time mode that means a
                // tap on this screen, since gender starts at 0.
                if(gender==0){
                    toast("请选择你的性别");
                    return;
                }
                if(isUpdate){//修改孩子性别
                    updateUserInfo();
                }else{//第一次输入性别
                    KidInfoEvent kidInfoEvent = new KidInfoEvent();
                    kidInfoEvent.setSex(gender);
                    kidInfoEvent.setNickName(name);
                    // Posting the event sticky lets SelectBirthdayActivity receive it when it
                    // registers, even though it starts after this post. This screen is not
                    // finished, so back returns here.
                    EventBus.getDefault().postSticky(kidInfoEvent);
                    startBaseActivity(SelectBirthdayActivity.class);
                }
                break;
        }
    }
}
