/*
 * Runs a phone-number login screen: the user picks a calling-area code from a grouped popup list,
 * asks for an SMS code, then submits phone and code to log in. initViews binds the widgets and
 * sizes the panel from the screen, and initData fetches the area-code groups into
 * countryUseModelList. The shared groupedListAdapter shows that same list whenever showCountryCode
 * opens the popup. sendAuthCode turns on a one-second ticker thread that posts to mHandler, which
 * counts reSendTime down on the send button and switches the ticker off at zero. toLogin stores
 * the returned user in config, then either routes to name entry or posts a pending page event
 * before closing.
 */
package com.mibelix.reading.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibelix.reading.R;
import com.mibelix.reading.adapter.GroupedListAdapter;
import com.mibelix.reading.base.BaseActivity;
import com.mibelix.reading.eventbus.MessageEvent;
import com.mibelix.reading.http.Api;
import com.mibelix.reading.http.DialogCallback;
import com.mibelix.reading.menu.WebPageActivity;
import com.mibelix.reading.model.BaseModel;
import com.mibelix.reading.model.CountryChildEntity;
import com.mibelix.reading.model.CountryCodeModel;
import com.mibelix.reading.model.CountryUseModel;
import com.mibelix.reading.model.LoginModel;
import com.mibelix.reading.utils.AppUtils;
import com.mibelix.reading.utils.DataManager;
import com.mibelix.reading.widget.GmPopupWindow.CommonPopupWindow;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import com.donkingliang.groupedadapter.widget.StickyHeaderLayout;
import com.huhx0015.hxaudio.audio.HXSound;
import com.ideal.library.utils.DimenUtils;
import com.ideal.library.utils.MD5Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivBack;
    private RelativeLayout rlBgContent;//整个登录布局
    private LinearLayout llViewcontent;//中间登录布局
    private LinearLayout loginUsernameLayout;//手机号码布局
    private LinearLayout loginAuthCode;//验证码布局
    private LinearLayout layoutGlobalRoaming;//全球化选择布局
    private TextView tvPhoneCountry;//国家区号
    private EditText edLoginIntputUsername;//手机号输入框
    private EditText edLonginInputAuth;//验证码输入框
    private TextView tvLoginIn;//登录

    private ImageView indicator;//箭头
    private View line;

    /**
     * Selected area code, starting at "86". It is sent as global_roming by both the code request
     * and the login request. It also decides whether sendAuthCode checks the mainland number
     * format.
     */
    private String globalRoaming = "86";

    //同意 服务协议和隐私条款
    private CheckBox cbAgreement;
    private TextView tvAgreement;

    //发送验证码
    private TextView btnSendAuthCode;
    /**
     * Seconds left on the resend countdown, reset to 60 on each send. The handler shows the value
     * and then decrements it: ticks 1 to 60 show "60秒" down to "1秒", and tick 61 restores the
     * button, about 61 seconds after sending.
     */
    private int reSendTime = 60;
    /**
     * One ticker per screen, created in initData. A Thread can be started only once, so later
     * sends reuse it by switching its isRunning flag while it is alive.
     */
    private LoginTimeThread mTimeThread;

    /**
     * Supplies the toasts and the mainland mobile-number check used by sendAuthCode.
     */
    private DataManager dataManager;

    @Override
    public int setContentViewID() {
        return R.layout.activity_login;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        rlBgContent = (RelativeLayout)findViewById(R.id.rl_bg_content);
        llViewcontent = (LinearLayout)findViewById(R.id.ll_viewcontent);
        loginUsernameLayout = (LinearLayout)findViewById(R.id.login_username_layout);
        layoutGlobalRoaming = (LinearLayout)findViewById(R.id.layout_globalRoaming);
        tvPhoneCountry = (TextView)findViewById(R.id.tv_phoneCountry);
        indicator = (ImageView)findViewById(R.id.indicator);
        edLoginIntputUsername = (EditText)findViewById(R.id.ed_login_intput_username);
        line = findViewById(R.id.line);

        loginAuthCode = (LinearLayout)findViewById(R.id.login_auth_code);
        edLonginInputAuth = (EditText)findViewById(R.id.ed_longin_input_auth);
        btnSendAuthCode = (TextView)findViewById(R.id.btn_sendAuthCode);

        tvLoginIn = (TextView)findViewById(R.id.tv_login_in);

        ivBack = (ImageView) findViewById(R.id.iv_back);

        cbAgreement = (CheckBox) findViewById(R.id.cb_agreement);
        tvAgreement = (TextView) findViewById(R.id.tv_agreement);

        ivBack.setOnClickListener(this);
        tvPhoneCountry.setOnClickListener(this);
        btnSendAuthCode.setOnClickListener(this);
        tvLoginIn.setOnClickListener(this);

        // Multiplying before dividing keeps integer math from truncating the fraction to zero. For
        // example, a 1000 px wide phone gets 13 * 1000 / 25 = 520 px, while a tablet of that width
        // gets 680 px. Both get three fifths of the screen height.
        int sHeight = DimenUtils.getScreenHeight(this);
        int sWidth = DimenUtils.getScreenWidth(this);
        if (DeviceUtils.isTablet()){
            //设置平板的宽高
            DimenUtils.setViewLayoutParams(rlBgContent,17 * sWidth / 25,(3 * sHeight) / 5);
        }else{
            //设置手机
            DimenUtils.setViewLayoutParams(rlBgContent,13 * sWidth / 25,(3 * sHeight) / 5);
        }

    }

    @Override
    public void initData() {
        dataManager = DataManager.getInstance(this);
        mTimeThread = new LoginTimeThread();

        // The adapter below wraps the same list object this request refills, so the success
        // callback only has to refill the list and notify the adapter.
        requestCountryCodeInfo();

        groupedListAdapter = new GroupedListAdapter(LoginActivity.this,countryUseModelList);
        // groupPosition indexes countryUseModelList and childPosition indexes that group's
        // children, so the group order from buildCountryGroups must match what the adapter shows.
        // The chosen code becomes globalRoaming and is shown as "+code". The popup is dismissed
        // because this list appears only inside it.
        groupedListAdapter.setOnChildClickListener(new GroupedRecyclerViewAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition) {
                HXSound.sound().load(R.raw.ef_button).play(LoginActivity.this);
                CountryUseModel countryUseModel = countryUseModelList.get(groupPosition);
                CountryChildEntity entity = countryUseModel.getChildren().get(childPosition);
                globalRoaming = entity.getCode();
                tvPhoneCountry.setText("+"+globalRoaming);
                popupWindow.dismiss();
            }
        });

        initListener();

        //服务协议和隐私
        tvAgreement.setText("阅读并同意");
        // The text is 13 characters long. Range 0 to 6 covers the first bracketed title, index 6
        // is the joining character, and range 7 to 13 covers the second title. Changing the
        // wording means recomputing these offsets.
        SpannableString spannableString = new SpannableString("《服务协议》和《隐私条款》");
        NoLineClickSpan spanAgreement = new NoLineClickSpan("服务协议");
        NoLineClickSpan spanPrivacy = new NoLineClickSpan("隐私条款");
        spannableString.setSpan(spanAgreement, 0, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);// 服务协议
        spannableString.setSpan(spanPrivacy, 7, 13, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);// 隐私条款
        tvAgreement.append(spannableString);
        // Without LinkMovementMethod the TextView does not pass touches to ClickableSpans, so
        // neither title would open its page.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());

    }

    private void initListener(){
        edLoginIntputUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private CountryCodeModel codeModel;
    private List<CountryUseModel> countryUseModelList = new ArrayList<>();
    private GroupedListAdapter groupedListAdapter;
    /**
     * Posts for the area-code table. On success it replaces the list contents rather than
     * appending, so a repeated response does not duplicate groups. A null body yields an empty
     * list through buildCountryGroups.
     */
    private void requestCountryCodeInfo(){
        OkGo.<CountryCodeModel>post(Api.GET_COUNTRYCODE)
                .tag(this)
                .execute(new DialogCallback<CountryCodeModel>() {
                    @Override
                    public void onSuccess(Response<CountryCodeModel> response) {
                        codeModel = response.body();
                        if(countryUseModelList.size() > 0){
                            countryUseModelList.clear();
                        }
                        countryUseModelList.addAll(buildCountryGroups(codeModel));

                        groupedListAdapter.notifyDataChanged();
                    }
                });

    }

    @Override
    public void onClick(View view) {
        // The click sound plays before dispatch, so it also plays for a login that the agreement
        // check then blocks.
        HXSound.sound().load(R.raw.ef_button).play(this);
        switch (view.getId()){
            case R.id.iv_back:
            finish();
            break;
            case R.id.tv_phoneCountry:
                showCountryCode();
                break;
            case R.id.btn_sendAuthCode:
                sendAuthCode();
                break;
            case R.id.tv_login_in:
                // Login is refused until the agreement box is ticked; the toast repeats the
                // agreement wording.
                if(!cbAgreement.isChecked()){
                    toast("阅读并同意《服务协议》和《隐私条款》");
                    return;
                }
                toLogin();
                break;
        }
    }
    /**配置登录**/
    private void toLogin(){
        // This reset runs before the field check, so stored user info is cleared on every attempt,
        // including one stopped for empty input.
        config.resetUserInfoPreferences();
        String username = edLoginIntputUsername.getText().toString();
        String authCode = edLonginInputAuth.getText().toString();
        // Either field being empty produces the same prompt asking for the verification code.
        if(TextUtils.isEmpty(username) || TextUtils.isEmpty(authCode)){
            toast("请输入验证码");
            return;
        }
        // The SMS code travels in the password field with type 1, together with the selected area
        // code.
        HttpParams params = new HttpParams();
        params.put("username",username);
        params.put("password",authCode);
        params.put("type",1);
        params.put("global_roming",globalRoaming);

        OkGo.<LoginModel>post(Api.LOGIN)
                .tag(this)
                .params(params)
                .execute(new DialogCallback<LoginModel>(this) {
                    @Override
                    public void onSuccess(Response<LoginModel> response) {
                        LoginModel loginModel = response.body();
                        // The model, the login flag and the saved preferences are all written
                        // before any navigation. This way, the next screen sees the user as logged
                        // in.
                        config.setUserInfoModel(loginModel);
                        config.setLogin(true);
                        config.savePreferences();

                        Logger.d("======保存登录信息====="+ JSON.toJSONString(loginModel));

                        LoginModel.DataBean data = loginModel.getData();
                        // When the response has no data, nothing after saving happens and the
                        // screen stays open.
                        if(null != data){
                            // An empty nickname sends the user to InputNameActivity to choose a
                            // name, and this screen closes.
                            if(TextUtils.isEmpty(data.getKid().getNickName())){
                                //取名字
                                startBaseActivity(InputNameActivity.class);
                                finish();
                            }else {
                                // A pending target page set elsewhere in AppUtils is posted once
                                // as a MessageEvent. It is then cleared so that a later login does
                                // not post it again.
                                if (!TextUtils.isEmpty(AppUtils.getLoginGoPage())) {
                                    EventBus.getDefault().post(new MessageEvent(AppUtils.getLoginGoPage()));
                                    AppUtils.setLoginGoPage("");
                                }
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<LoginModel> response) {
                        super.onError(response);
                    }
                });


    }

    /**
     * Builds the grouped list: a null model gives an empty list. Otherwise the hot codes come
     * first under their heading, followed by one group per letter in the fixed order below. Each
     * title is a group header in the adapter, and the click handler relies on this order through
     * groupPosition.
     */
    private List<CountryUseModel> buildCountryGroups(CountryCodeModel codeModel){
        if(null == codeModel){
            return new ArrayList<>();
        }
        CountryCodeModel.DataBean dataBean = codeModel.getData();
        List<CountryUseModel> useModelList = new ArrayList<>();

        List<CountryChildEntity> hotList = dataBean.getHot();
        useModelList.add(new CountryUseModel("常用区号",hotList));
        useModelList.add(new CountryUseModel("A",dataBean.getA()));
        useModelList.add(new CountryUseModel("B",dataBean.getB()));
        useModelList.add(new CountryUseModel("C",dataBean.getC()));
        useModelList.add(new CountryUseModel("D",dataBean.getD()));
        useModelList.add(new CountryUseModel("E",dataBean.getE()));
        useModelList.add(new CountryUseModel("F",dataBean.getF()));
        useModelList.add(new CountryUseModel("G",dataBean.getG()));
        useModelList.add(new CountryUseModel("H",dataBean.getH()));
        useModelList.add(new CountryUseModel("I",dataBean.getI()));
        useModelList.add(new CountryUseModel("J",dataBean.getJ()));
        useModelList.add(new CountryUseModel("K",dataBean.getK()));
        useModelList.add(new CountryUseModel("L",dataBean.getL()));
        useModelList.add(new CountryUseModel("M",dataBean.getM()));
        useModelList.add(new CountryUseModel("N",dataBean.getN()));
        useModelList.add(new CountryUseModel("O",dataBean.getO()));
        useModelList.add(new CountryUseModel("P",dataBean.getP()));
        useModelList.add(new CountryUseModel("Q",dataBean.getQ()));
        useModelList.add(new CountryUseModel("R",dataBean.getR()));
        useModelList.add(new CountryUseModel("S",dataBean.getS()));
        useModelList.add(new CountryUseModel("T",dataBean.getT()));
        useModelList.add(new CountryUseModel("U",dataBean.getU()));
        useModelList.add(new CountryUseModel("V",dataBean.getV()));
        useModelList.add(new CountryUseModel("W",dataBean.getW()));
        useModelList.add(new CountryUseModel("Y",dataBean.getY()));
        useModelList.add(new CountryUseModel("Z",dataBean.getZ()));
        return useModelList;
    }

    private CommonPopupWindow popupWindow;
    /**
     * Builds a new popup on each call, sized to 8/17 of the screen width and half its height; for
     * example, 1700 px wide gives 800 px. The popup's RecyclerView is bound to the shared adapter
     * with sticky group headers, so it shows whatever the country request has loaded so far.
     */
    private void showCountryCode(){
        int sWidth = DimenUtils.getScreenWidth(this);
        int sHeight = DimenUtils.getScreenHeight(this);
        popupWindow = new CommonPopupWindow.Builder(this)
                .setView(R.layout.popwindow_country_code)
                .setWidthAndHeight(8 * sWidth / 17, sHeight / 2)
                .setAnimationStyle(R.style.pop_anim)
                .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
                    @Override
                    public void getChildView(View view, int layoutResId) {
                        StickyHeaderLayout stickyHeaderLayout = (StickyHeaderLayout)view.findViewById(R.id.sticky_layout);
                        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.recyclerview_autocode);
                        recyclerView.setLayoutManager(new LinearLayoutManager(LoginActivity.this));
                        recyclerView.setAdapter(groupedListAdapter);
                        //设置悬停头部
                        stickyHeaderLayout.setSticky(true);
                    }
                })
                .setOutsideTouchable(true)
                .create();

        SizeUtils.dp2px(100f);
        // The popup is shifted left by twice the measured width of the area-code row and up by 60
        // px, which places it beside that row.
        int width = SizeUtils.getMeasuredWidth(layoutGlobalRoaming);
        popupWindow.showAsDropDown(layoutGlobalRoaming, -width * 2, -60);
    }

    /**
     * An empty number is always rejected. The mobile-format check applies only to area code "86",
     * so other codes need only a non-empty number. The countdown starts before the request is sent
     * and runs whether or not the request succeeds.
     */
    private void sendAuthCode(){
        String moblie = edLoginIntputUsername.getText().toString();
        if(TextUtils.isEmpty(moblie)){
            dataManager.showToast("手机号不能为空");
            return;
        }
        if("86".equals(globalRoaming)){ //86为中国
            boolean isPhoneNum = dataManager.isMobileNO(moblie);
            if(!isPhoneNum){
                dataManager.showToast("请输入正确的手机号!");
                return;
            }
        }
        reSendTime = 60;
        // A thread that is already alive only has its flag set again, because calling start a
        // second time on the same Thread throws.
        if(mTimeThread.isAlive()){
            mTimeThread.setIsRunning(true);
        }else{
            mTimeThread.setIsRunning(true);
            mTimeThread.start();
        }
        // The sign is the MD5 of the phone number and area code wrapped in fixed words in a fixed
        // order. Changing any part or the order produces a different sign.
        String source = "bamboo"+moblie+"reading"+globalRoaming+"phone";
        String sign = MD5Utils.encode(source);
        HttpParams params = new HttpParams();
        params.put("phone",moblie);
        params.put("sign",sign);
        params.put("global_roming",globalRoaming);

        // The logged parameters include the phone number and the sign.
        Logger.d("===发送验证码===UP="+params.toString());

        OkGo.<BaseModel>post(Api.GET_AUTHCODE)
                .tag(this)
                .params(params)
                .execute(new DialogCallback<BaseModel>() {
                    @Override
                    public void onSuccess(Response<BaseModel> response) {
                        toast("发送成功!");
                    }
                });
    }

    /**
     * 倒计时线程
     *
     */
    public class LoginTimeThread extends Thread {
        // Set on the main thread and read by this thread, so volatile.
        private volatile boolean isRunning;

        /**
         * Called from the main thread to start ticks on send and from the handler to stop them
         * when the count reaches zero.
         */
        public void setIsRunning(boolean isRunning) {
            this.isRunning = isRunning;
        }

        /**
         * Loops until the screen is destroyed, sleeping one second each time. It posts a
         * TIME_CHANGE message only while isRunning is set. An interrupt is printed and the loop
         * goes on, so interrupting the thread does not stop it.
         */
        @Override
        public void run() {
            // Waits a second each turn, counting or not, and ends with the screen.
            while (!isDestroyed()) {
                try {
                    sleep(1 * 1000);
                    if (isRunning) {
                        Message message = new Message();
                        message.what = TIME_CHANGE;
                        mHandler.sendMessage(message);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Created without a Looper argument during construction on the main thread, so it updates the
     * button on the UI thread. Ticks arriving after destruction are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == TIME_CHANGE) {
                if(isDestroyed()){
                    return;
                }
                // While seconds remain, the button is made unclickable and shows the count, which
                // then drops by one. At zero, the else branch restores the label and click, and
                // stops further ticks.
                if (reSendTime > 0) {
                    btnSendAuthCode.setClickable(false);
                    btnSendAuthCode.setText(reSendTime+"秒");
                    reSendTime--;
                }else {
                    btnSendAuthCode.setClickable(true);
                    btnSendAuthCode.setText("获取验证码");
                    mTimeThread.setIsRunning(false);
                }
            }
        }
    };

    /**
     * The message code shared by the ticker thread, the handler and onPause.
     */
    private static final int TIME_CHANGE = 0;

    /**
     * Removes ticks already queued when the screen pauses. The ticker thread keeps posting while
     * isRunning stays set, so later ticks are still handled.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeMessages(TIME_CHANGE);
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 自定义不带下划线的span
     */
    private class NoLineClickSpan extends ClickableSpan {

        /**
         * The title this span was built with; onClick compares it to choose which page to open.
         */
        String txt;

        public NoLineClickSpan(String str) {
            txt = str;
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            // Draws the title in orange with no underline, so it stands out from the surrounding
            // agreement text.
            tp.setColor(Color.parseColor("#FF8934"));
            tp.setUnderlineText(false);
        }

        @Override

        public void onClick(View widget) {

            // Opens WebPageActivity with the address in the "webUrl" extra. The service-agreement
            // title gets the registration rules page, and any other title gets the privacy page.
            Intent intent = new Intent(LoginActivity.this, WebPageActivity.class);
            if (txt.equals("服务协议")) {
                intent.putExtra("webUrl", "https://api.app-host.example/v1/web/ruler_register");
            }else {
                intent.putExtra("webUrl", "https://api.app-host.example/v1/web/ruler_privacy");
            }
            startActivity(intent);

        }
    }
}
