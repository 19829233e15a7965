/*
 * Lets the user pick a child's birthday on a date picker and send it to the server, in one of two
 * modes chosen from the launching intent. If the intent carries a non-empty "birthday" extra, the
 * picker is preset to that date, and saving posts only the birthday to the edit endpoint and then
 * closes. Otherwise, saving creates the child record from the birthday plus the nickname and sex
 * taken from a sticky KidInfoEvent. It then stores the returned child in the saved user info and
 * opens WelcomeConversationActivity. Sticky delivery lets SelectGenderActivity post that event
 * before this screen starts.
 */
package com.mibelix.reading.login;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mibelix.reading.R;
import com.mibelix.reading.base.BaseActivity;
import com.mibelix.reading.eventbus.KidInfoEvent;
import com.mibelix.reading.eventbus.MessageEvent;
import com.mibelix.reading.http.Api;
import com.mibelix.reading.http.DialogCallback;
import com.mibelix.reading.http.JsonCallback;
import com.mibelix.reading.model.KidBean;
import com.mibelix.reading.model.KidInfoModel;
import com.mibelix.reading.model.LoginModel;
import com.mibelix.reading.utils.AppUtils;
import com.mibelix.reading.utils.StringUtils;
import com.mibelix.reading.widget.LoadingDialog;
import com.huhx0015.hxaudio.audio.HXSound;
import com.ideal.library.utils.DimenUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.orhanobut.logger.Logger;
import com.ycuwq.datepicker.date.DatePicker;

import java.text.SimpleDateFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectBirthdayActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout rlBgContent;
    private LinearLayout llViewcontent;
    private DatePicker datePicker;
    private TextView tvSave;
    private ImageView ivBack;

    private int kidInfoId;//ID 修改时有用
    /**
     * Nickname and sex come only from the sticky KidInfoEvent. If none arrived, they stay null and
     * 0 and are sent that way by saveKidInfo.
     */
    private int kidInfoSex;
    private String nickName;
    private boolean isUpdate = false;//是否时修改生日

    @Override
    public int setContentViewID() {
        return R.layout.activity_selectbirthday;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        rlBgContent = (RelativeLayout) findViewById(R.id.rl_bg_content);
        llViewcontent = (LinearLayout) findViewById(R.id.ll_viewcontent);
        datePicker = (DatePicker) findViewById(R.id.datePicker);
        tvSave = (TextView) findViewById(R.id.tv_save);
        ivBack = (ImageView) findViewById(R.id.iv_back);

        tvSave.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        // The check avoids a second registration, which EventBus rejects with an exception.
        // Registering also hands any sticky KidInfoEvent already posted straight to
        // onMessageEvent.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        // The card is sized to 13/20 of the screen width and 17/25 of its height using integer
        // division, so a 1080x1920 screen gives 702x1305.
        int screenWidth = DimenUtils.getScreenWidth(this);
        int screenHeight = DimenUtils.getScreenHeight(this);
        DimenUtils.setViewLayoutParams(rlBgContent,screenWidth*13/20,
                screenHeight*17/25);

        datePicker.setIndicatorTextColor(Color.parseColor("#444444"));

        // The mode is chosen here. A non-empty birthday extra means editing. Extras without one
        // leave isUpdate false, so save creates, but the first-time button text and voice prompt
        // below are not applied.
        if(getIntent().getExtras()!=null){
            String birthday = getIntent().getExtras().getString("birthday");
            if(birthday!=null&&!TextUtils.isEmpty(birthday)){
                isUpdate = true;
                // A stored date such as "2015-06-09" splits into three parts, and Integer.valueOf
                // drops the leading zeros, giving setDate(2015, 6, 9, true). Fewer than three
                // parts leaves the picker at its default date.
                String[] split = StringUtils.split(birthday, "-");
                if(split.length>2){
                    datePicker.setDate(Integer.valueOf(split[0]),Integer.valueOf(split[1]),Integer.valueOf(split[2]),true);
                }
            }
        }else{
            //第一次输入生日
            LoadingDialog.initMyDialog(this);
            tvSave.setText("确定");
            HXSound.sound().load(R.raw.dub_birthday).play(this);

        }
    }

    @Override
    public void initData() {

    }

    /**
     * The sticky subscription on the main thread lets the latest KidInfoEvent reach this screen
     * even when it was posted before registration. Every other event type is ignored.
     */
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {
        if(event instanceof KidInfoEvent){
            KidInfoEvent kidInfoEvent = (KidInfoEvent) event;
            Logger.d("====收到evenbus====" + kidInfoEvent.toString());
            kidInfoId = kidInfoEvent.getId();
            nickName = kidInfoEvent.getNickName();
            kidInfoSex = kidInfoEvent.getSex();
        }
    }

    //保存孩子基本信息 生日
    private void saveKidInfo() {
        // The picker date is formatted as yyyy-MM-dd, the same form that initViews splits on "-"
        // when editing.
        String birthday = datePicker.getDate(new SimpleDateFormat("yyyy-MM-dd"));
        HttpParams params = new HttpParams();
        params.put("name",nickName);//string 是 昵称
        params.put("sex",kidInfoSex);//int 是 性别
        params.put("brithday", birthday);//string否 生日(yyyy-MM-dd)
        // Without stored user data, the request goes out with no token, uid or kid fields. With
        // it, the stored kid must not be null.
        LoginModel.DataBean data = config.getUserInfoModel().getData();
        if(data!=null){
            params.put("br_access_token",data.getAccessToken());
            params.put("br_uid", data.getUid());
            params.put("br_kid", data.getKid().getId());
        }
        Logger.d("===上传参数=="+params.toString());
        PostRequest<KidInfoModel> request = OkGo.post(Api.CREATE_USER)
                .tag(this);//添加当前的tag
        request.params(params)
                .execute(new JsonCallback<KidInfoModel>() {
                    @Override
                    public void onSuccess(Response<KidInfoModel> response) {
                        // The stored kid is updated in place with the server's nickname, sex,
                        // birthday and id. config.savePreferences then persists it before the next
                        // screen opens, and finish removes this screen from the back stack.
                        KidInfoModel.DataBean body = response.body().getData();
                        Logger.d("=====孩子信息===="+body.toString());
                        LoginModel.DataBean userData = config.getUserInfoModel().getData();

                        KidBean kid = userData.getKid();
                        kid.setNickName(body.getNickName());
                        kid.setSex(body.getSex());
                        kid.setBirthday(body.getBirthday());
                        kid.setId(body.getId());
                        userData.setKid(kid);
                        config.savePreferences();
                        Logger.d("=====用户信息====="+JSON.toJSONString(userData));

                        startBaseActivity(WelcomeConversationActivity.class);
                        finish();
                    }
                });

    }

    //个人中心修改孩子信息 生日
    private void updateUserInfo() {
        // Edit mode sends only the auth fields and the new birthday, so nickname and sex are not
        // part of this request.
        String birthday = datePicker.getDate(new SimpleDateFormat("yyyy-MM-dd"));
        HttpParams params = new HttpParams();
        LoginModel.DataBean data = config.getUserInfoModel().getData();
        if(data!=null){
            params.put("br_access_token",data.getAccessToken());
            params.put("br_uid", data.getUid());
            params.put("br_kid", data.getKid().getId());
        }
        params.put("brithday",birthday);
        PostRequest<KidBean> request = OkGo.post(Api.EDIT_USER).tag(this);
        request.params(params).
                execute(new DialogCallback<KidBean>(this) {
                    @Override
                    public void onSuccess(Response<KidBean> response) {
                        toast("修改成功");
                        // A pending page name from AppUtils is broadcast once as a MessageEvent
                        // and then cleared to an empty string, so a later edit does not send it
                        // again.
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
        // The button sound plays on every click, including back, before the click is handled.
        HXSound.sound().load(R.raw.ef_button).play(this);
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_save:
                // isUpdate was fixed in initViews from the intent, so the same Save button either
                // edits or creates.
                if(isUpdate){//修改孩子生日
                    updateUserInfo();
                }else {//第一次输入生日
                    saveKidInfo();
                }
                break;
        }
    }
}
