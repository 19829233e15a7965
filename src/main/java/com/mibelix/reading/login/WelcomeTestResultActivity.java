/*
 * Shows the placement result. It reads the test score and a skip flag from the intent, posts the
 * score to the server for a reading grade, and meanwhile counts a percent display up on the main
 * thread. When the count completes, the progress panel is swapped for the result panel, which
 * describes the grade's band; a grade that arrives later reruns that completion step. The start
 * button stores the grade, opens the main screen, closes the test screen through the event bus,
 * forwards any pending post-login page, and finishes.
 */
package com.mibelix.reading.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibelix.reading.R;
import com.mibelix.reading.base.BaseActivity;
import com.mibelix.reading.eventbus.MessageEvent;
import com.mibelix.reading.http.Api;
import com.mibelix.reading.http.DialogCallback;
import com.mibelix.reading.index.MainActivity;
import com.mibelix.reading.model.GetGradeModel;
import com.mibelix.reading.model.LoginModel;
import com.mibelix.reading.utils.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.github.penfeizhou.animation.apng.APNGDrawable;
import com.github.penfeizhou.animation.loader.AssetStreamLoader;
import com.huhx0015.hxaudio.audio.HXSound;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * 入学考试结果
 */
public class WelcomeTestResultActivity extends BaseActivity {

    private LinearLayout vProgress;
    private ImageView ivResult;
    private TextView tvResultDesc;
    private TextView tvPercent;
    private LinearLayout vResult;
    private TextView tvResultContent;
    private ImageView ivTestColumn;
    private TextView tvLevelDesc;
    private TextView tvStart;
    //获取试卷的分数
    private int score;
    /**
     * Stays 0 until the server answers. A 0 matches no band, so only the start button text
     * changes, showing level 0.
     */
    private int grade;
    /**
     * Only changes the waiting text; scoring and the grade request are the same either way.
     */
    private boolean isSkip;  //跳过标识
    private ImageView ivTapImg;
    //进度计时,离开页面时取消
    private Disposable progressDisposable;
    //进度走完后展示结果
    private Observer<Long> progressObserver;

    @Override
    public int setContentViewID() {
        return R.layout.activity_welcome_test_result;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        vProgress = findViewById(R.id.v_progress);
        ivResult = findViewById(R.id.iv_result);
        tvResultDesc = findViewById(R.id.tv_result_desc);
        tvPercent = findViewById(R.id.tv_percent);
        vResult = findViewById(R.id.v_result);
        tvResultContent = findViewById(R.id.tv_result_content);
        ivTestColumn = findViewById(R.id.iv_test_column);
        tvLevelDesc = findViewById(R.id.tv_level_desc);
        tvStart = findViewById(R.id.tv_start);
        ivTapImg = findViewById(R.id.iv_tap_img);
        tvStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBaseActivity(MainActivity.class);
                // Saved as the user's book level before the events are posted.
                SPUtils.getInstance().put("book_level", grade);
                // The test screen listens for this action and finishes itself.
                EventBus.getDefault().post(new MessageEvent("评测完成"));
                String loginGoPage = AppUtils.getLoginGoPage();
                if (!TextUtils.isEmpty(loginGoPage)) {
                    EventBus.getDefault().post(new MessageEvent(loginGoPage));
                    // Cleared after forwarding so the same page is not opened again on a later
                    // pass.
                    AppUtils.setLoginGoPage("");
                }
                finish();
            }
        });
        // Without extras, neither the grade request nor the count starts, and both panels keep
        // their layout visibility.
        if(getIntent().getExtras() == null ){
            return;
        }
        // A missing key yields 0 for the score and false for the skip flag.
        score = getIntent().getExtras().getInt("SCORE");
        isSkip =  getIntent().getExtras().getBoolean("IS_SKIP");
        vProgress.setVisibility(View.VISIBLE);
        vResult.setVisibility(View.GONE);

        if(isSkip){
            tvResultDesc.setText("根据孩子的基础信息\n智能定制中...");
        }
        // The request starts before the count, and either one may finish first; both paths end in
        // the result being shown.
        getGrade();
        // Emits 0 to 139 every 20 ms, about 2.8 s in all. The shown percent is capped at 100, so
        // it holds at 100 for the last 39 ticks (about 0.8 s) before the result appears. A grade
        // that comes later shows the result again (see getGrade).
        Observable.intervalRange(0, 140,
                0, 20, TimeUnit.MILLISECONDS,
                AndroidSchedulers.mainThread())
                .subscribe(progressObserver = new Observer<Long>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        progressDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        // Values above 100 are capped, so for example tick 120 still shows 100.
                        if (aLong > 100) {
                            tvPercent.setText(String.valueOf(100));
                        } else {
                            tvPercent.setText(String.valueOf(aLong));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        vProgress.setVisibility(View.GONE);
                        vResult.setVisibility(View.VISIBLE);
                        HXSound.sound().load(R.raw.dub_test_result).play(WelcomeTestResultActivity.this);
                        ivTapImg.setVisibility(View.VISIBLE);
                        AssetStreamLoader loader = new AssetStreamLoader(mContext, "fingertap.png");
                        APNGDrawable apngDrawable = new APNGDrawable(loader);
                        ivTapImg.setImageDrawable(apngDrawable);
                        apngDrawable.start();
                        // The bands are 1–5, 6–10, 11–15 and 16–20. For example, grade 12 shows
                        // the 兴趣阅读期 text, and a grade outside 1–20 leaves both texts as the layout
                        // set them.
                        if (grade >= 1 && grade <= 5) {
                            tvResultContent.setText("根据阅读能力初测，孩子当前适合阅读（字词启蒙期）");
                            tvLevelDesc.setText("1-5级：字词启蒙，绘本采用高亮指读帮助孩子识词认字");
                        } else if (grade >= 6 && grade <= 10) {
                            tvResultContent.setText("根据阅读能力初测，孩子当前适合阅读（阅读启蒙期）");
                            tvLevelDesc.setText("6-10级：阅读启蒙，押韵、相似的句式使孩子朗朗上口");
                        } else if (grade >= 11 && grade <= 15) {
                            tvResultContent.setText("根据阅读能力初测，孩子当前适合阅读（兴趣阅读期）");
                            tvLevelDesc.setText("11-15级：兴趣阅读，书籍字句活泼且内容情节充满乐趣");
                        } else if (grade >= 16 && grade <= 20) {
                            tvResultContent.setText("根据阅读能力初测，孩子当前适合阅读（阅读习惯期）");
                            tvLevelDesc.setText("16-20：阅读习惯，五维能力多元提升并帮助孩子形成阅读习惯");
                        }
                        tvStart.setText("推荐从 " + grade + " 级开始阅读  >>");
                    }
                });

    }

    @Override
    public void initData() {

    }

    @Override
    protected void onDestroy() {
        // Leaving before the count ends stops it, so it shows and plays nothing afterwards.
        if (progressDisposable != null) {
            progressDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Sends the test score, plus the user's token, uid and kid when user data exists. grade is set
     * only when the response and its data are non-null, and a result already shown is shown again
     * with it.
     */
    private void getGrade() {
        HttpParams httpParams = new HttpParams();
        LoginModel.DataBean dataBean = config.getUserInfoModel().getData();
        if(dataBean!=null){
            httpParams.put("br_access_token",dataBean.getAccessToken());
            httpParams.put("br_uid", dataBean.getUid());
            httpParams.put("br_kid",dataBean.getKid().getId());
        }
        httpParams.put("score", score);
        // The request is tagged with this activity, and its parameters are the user fields, when
        // present, plus the score.
        OkGo.<GetGradeModel>post(Api.GET_TEST_GRADE)
                .tag(this)
                .params(httpParams)
                .execute(new DialogCallback<GetGradeModel>(this, true) {
                    @Override
                    public void onSuccess(Response<GetGradeModel> response) {
                        GetGradeModel getGradeModel = response.body();
                        if(getGradeModel == null || getGradeModel.getData() == null){
                            return;
                        }
                        grade = getGradeModel.getData().getGrade();
                        // The result already shown after the count has grade 0: it is shown again
                        // with this grade.
                        if (vResult.getVisibility() == View.VISIBLE) {
                            // Rerunning the handler also plays the result sound again and restarts
                            // a new tap animation.
                            progressObserver.onComplete();
                        }
                    }
                });
    }
}
