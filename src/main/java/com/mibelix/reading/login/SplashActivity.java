/*
 * Runs the launch screen: it reports the last reading session, caches pinyin data, may show a
 * start-up ad, then routes to the next screen. initViews uploads the saved "APPENDTIME" end time
 * with the previous launch time, then records the new launch time. initData stores the server's
 * pinyin data as JSON under "PINYIN". After a 1.5 s delay it asks for the start ad: code 1 with
 * data shows a four-second ad, and every other outcome calls jumpMain. jumpMain routes by the
 * first-run and login flags. disposable holds whichever of the delay or countdown is live.
 */
package com.mibelix.reading.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelix.reading.MyApplication;
import com.mibelix.reading.R;
import com.mibelix.reading.base.BaseActivity;
import com.mibelix.reading.http.Api;
import com.mibelix.reading.http.DialogCallback;
import com.mibelix.reading.http.JsonCallback;
import com.mibelix.reading.index.MainActivity;
import com.mibelix.reading.model.BaseModel;
import com.mibelix.reading.model.DiffPinYinModel;
import com.mibelix.reading.model.KidBean;
import com.mibelix.reading.model.LoginModel;
import com.mibelix.reading.model.PinYinDisParity;
import com.mibelix.reading.model.StartAdModel;
import com.mibelix.reading.utils.GlideUtils;
import com.mibelix.reading.utils.StringUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class SplashActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout vSplash;
    private ImageView ivSplash;

    private RelativeLayout vAd;
    private TextView tvTimer;
    private ImageView ivAd;

    /**
     * This is kept from the ad response so that a tap on the ad can hand its data to the
     * application.
     */
    private StartAdModel startAdModel;

    /**
     * It first holds the 1.5 s delay, then the ad countdown once showAd replaces it.
     */
    private Disposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A launcher-icon MAIN intent that lands on a task which already has activities finishes
        // this instance, so the running task is kept as is. super.onCreate still runs (Android
        // requires it); initViews and initData then do nothing for a finishing instance.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String action = intent.getAction();
            if (action != null) {
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                    finish();
                }
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public int setContentViewID() {
        return R.layout.activity_splash;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        if (isFinishing()) return;
        vSplash = (RelativeLayout) findViewById(R.id.v_splash);
        ivSplash = (ImageView) findViewById(R.id.iv_splash);

        vAd = (RelativeLayout) findViewById(R.id.v_ad);
        ivAd = (ImageView) findViewById(R.id.iv_ad);
        tvTimer = (TextView) findViewById(R.id.tv_timer);

        ivAd.setOnClickListener(this);
        tvTimer.setOnClickListener(this);

        // Order matters here. updateReadingHistory reads "LANCHTIME" as the session start before
        // the next line overwrites it with the current time, so the upload spans from the previous
        // launch to the saved end time.
        String readingTime = SPUtils.getInstance().getString("APPENDTIME");
        if(!StringUtils.isEmpty(readingTime)){
            updateReadingHistory(readingTime);
        }
        SPUtils.getInstance().put("LANCHTIME", TimeUtils.date2String(TimeUtils.getNowDate()));
    }

    @Override
    public void initData() {
        if (isFinishing()) return;
        //请求安卓和ios拼音不同的接口
        PostRequest<DiffPinYinModel> request = OkGo.post(Api.PINYIN_DIS)
                .tag(this);//添加当前的tag
        // The data part of the response is serialised with Gson and kept under "PINYIN", replacing
        // any earlier copy.
        request.execute(new DialogCallback<DiffPinYinModel>() {
            @Override
            public void onSuccess(Response<DiffPinYinModel> response) {
                DiffPinYinModel body = response.body();
                PinYinDisParity pinYinDisParity = body.getData();
                Logger.d("========安卓与iOS不同机翻拼音接口========"+GsonUtils.toJson(pinYinDisParity));
                SPUtils.getInstance().put("PINYIN", GsonUtils.toJson(pinYinDisParity));
            }
        });

        // Both views exist only if initViews ran. The splash image shows and the ad area stays
        // hidden until an ad arrives.
        if (vSplash != null && vAd != null) {
            vSplash.setVisibility(View.VISIBLE);
            vAd.setVisibility(View.GONE);
            // The ad request starts only after 1500 ms. The timer's values and errors are ignored.
            // It is kept in disposable, so leaving the screen before then cancels it.
            Observable.timer(1500, TimeUnit.MILLISECONDS)
                    .subscribe(new Observer<Long>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposable = d;
                        }

                        @Override
                        public void onNext(Long value) {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {
                            // A request error and every unusable answer (null body, a code other
                            // than 1, or null data) route on through jumpMain, so a failed ad
                            // request never leaves the app stuck on the splash.
                            PostRequest<StartAdModel> request = OkGo.post(Api.START_AD).tag(SplashActivity.this);
                            JsonCallback<StartAdModel> jsonCallback = new JsonCallback<StartAdModel>(false){
                                @Override
                                public void onError(Response<StartAdModel> response) {

                                        jumpMain();

                                }

                                @Override
                                public void onSuccess(Response<StartAdModel> response) {
                                        startAdModel = response.body();
                                        if(startAdModel!=null){
                                            if(startAdModel.getCode()==1){
                                                if(startAdModel.getData()!=null){
                                                    showAd(startAdModel.getData());
                                                }else{
                                                    jumpMain();
                                                }
                                            }else{
                                                jumpMain();
                                            }
                                        }else{
                                            jumpMain();
                                        }

                                }
                            };
                            request.execute(jsonCallback);
                        }
                    });
        }
    }

    //更新阅读时长
    private void updateReadingHistory(String time) {
        // Nothing is sent unless the user is logged in. The session is sent as type 1, starting at
        // the previous launch time and ending at the given time.
        if(!config.isLogin())
            return;
        HttpParams params = new HttpParams();
        LoginModel.DataBean data = config.getUserInfoModel().getData();
        if(data!=null){
            params.put("br_access_token",data.getAccessToken());
            params.put("br_uid", data.getUid());
            params.put("br_kid", data.getKid().getId());
        }
        params.put("type",1);//操作类型
        params.put("begin_time",SPUtils.getInstance().getString("LANCHTIME"));//开始时间
        params.put("end_time", time);//结束时间
        PostRequest<BaseModel> request = OkGo.post(Api.UPDATE_READINGHISTORY);
        request.params(params).
                execute(new DialogCallback<BaseModel>() {
                    @Override
                    public void onSuccess(Response<BaseModel> response) {
                        BaseModel bean = response.body();
                        Logger.d("===app关闭=====阅读记录上传成功==========="+bean.toString());
                    }
                });
    }

    //如果保存的有账号 自动登录
    private void updateUserInfo() {
        HttpParams params = new HttpParams();
        LoginModel userModel = config.getUserInfoModel();
        // Declared final so the callback can read the saved kid. With no saved data, the method
        // goes straight to MainActivity.
        final LoginModel.DataBean userInfoModelData = userModel.getData();
        if(userInfoModelData!=null){
            params.put("access_token",userInfoModelData.getAccessToken());
            params.put("refresh_token",userInfoModelData.getRefreshToken());
            params.put("uid",userInfoModelData.getUid());
            PostRequest<BaseModel> request = OkGo.post(Api.REFRESH_TOKEN).tag(this);
            request.params(params).
                    execute(new DialogCallback<BaseModel>() {
                        @Override
                        public void onSuccess(Response<BaseModel> response) {
                            // After a successful refresh, a saved kid with both a nickname and a
                            // birthday goes to MainActivity. Missing either one opens
                            // InputNameActivity instead.
                            KidBean kidBean = userInfoModelData.getKid();
                            if(!StringUtils.isEmpty(kidBean.getNickName())&&
                                    !StringUtils.isEmpty(kidBean.getBirthday())){
                                startBaseActivity(MainActivity.class);
                            }else{
                                startBaseActivity(InputNameActivity.class);
                            }
                            finish();
                        }

                        @Override
                        public void onError(Response<BaseModel> response) {
                            // A failed refresh still opens MainActivity, so launch does not stop
                            // on this screen.
                            super.onError(response);
                            startBaseActivity(MainActivity.class);
                            finish();
                        }
                    });
        }else{
            startBaseActivity(MainActivity.class);
            finish();
        }
    }

    private void showAd(StartAdModel.DataBean data) {
        // Hides the splash image and shows the ad area before the ad image loads into it.
        vSplash.setVisibility(View.GONE);
        vAd.setVisibility(View.VISIBLE);
        GlideUtils.load(ivAd,data.getImg(),R.color.color_splash);

        // interval emits at 1, 2, 3 and 4 seconds, and take(4) completes after the fourth tick.
        // The ad therefore shows for about four seconds before the completion action calls
        // jumpMain. The ticks themselves do nothing, and an error also routes on.
        disposable = Observable.interval(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .take(4)
                .subscribe(new Consumer<Long>() {
                               @Override
                               public void accept(Long aLong) throws Exception {
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                jumpMain();
                            }
                        },
                        new Action() {
                            @Override
                            public void run() throws Exception {
                                jumpMain();
                            }
                        });
    }

    @Override
    protected void onDestroy() {
        // Leaving the screen ends the 1.5 s wait or the ad countdown, so a closed screen never
        // routes on. The ad request, tagged with this screen, is cancelled by super.
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    private void jumpMain() {
        // Stops a countdown that is still running, for example after a tap on the ad or timer, so
        // its completion cannot call jumpMain a second time. Clearing the field also keeps
        // onDestroy from disposing it again.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }

        Logger.d("=========是否登录==="+config.isFirstRun());
        // isFirstRun returning true leads to the login check, while false opens StartActivity. A
        // saved login first has its token refreshed, and the refresh callback then does the
        // routing and finishing.
        if (config.isFirstRun()) {
            if(config.isLogin()){
                //刷新token验证登录是否过期
                updateUserInfo();
            }else{
                startBaseActivity(MainActivity.class);
                finish();
            }
        } else {
            startBaseActivity(StartActivity.class);
            finish();
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ad:
                // The ad data is handed to the application before routing, but only when the ad
                // response had data. A tap on the timer text skips without it.
                if (startAdModel != null && startAdModel.getData() != null) {
                    MyApplication.getContext().setStartAdData(startAdModel.getData());
                }
                jumpMain();
                break;
            case R.id.tv_timer:
                jumpMain();
                break;
        }
    }
}
