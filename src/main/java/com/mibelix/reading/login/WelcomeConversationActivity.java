/*
 * Plays a timed, chat-style welcome, then leads the parent into a reading test. Bubbles are added
 * to convList and pushed to the adapter with setNewData, and each one plays a bubble sound. Timers
 * are chained so the order is fixed. A greeting comes after 1 s, an intro 2 s later and a coupon
 * card 2 s after that. Tapping the coupon adds a reply bubble and, 2 s later, a test invitation.
 * The test button checks the record-audio permission, fetches questions, and opens either the test
 * screen or the result screen. Skip opens the result screen directly. A "评测完成" event on the
 * EventBus closes this screen.
 */
package com.mibelix.reading.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelix.reading.R;
import com.mibelix.reading.adapter.WelcomeConvListAdapter;
import com.mibelix.reading.base.BaseActivity;
import com.mibelix.reading.eventbus.MessageEvent;
import com.mibelix.reading.http.Api;
import com.mibelix.reading.http.DialogCallback;
import com.mibelix.reading.model.KidBean;
import com.mibelix.reading.model.LoginModel;
import com.mibelix.reading.model.TestQuestionBean;
import com.mibelix.reading.model.TestQuestionListModel;
import com.mibelix.reading.model.WelcomeConvBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.huhx0015.hxaudio.audio.HXSound;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.recyclerview.adapters.SlideInBottomAnimationAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 欢迎页
 */
public class WelcomeConversationActivity extends BaseActivity {

    private RecyclerView recycleview;
    /**
     * The same list is passed to the adapter's constructor and again to every setNewData call, so
     * each call shows all bubbles added so far.
     */
    private ArrayList<WelcomeConvBean> convList;
    private WelcomeConvListAdapter adapter;
    private String name;
    /**
     * Stays 0 when there is no user or kid, and is passed to the adapter before any bubble is
     * shown.
     */
    private int sex;
    /**
     * Set on the first coupon tap so that later taps add no repeat reply or invitation.
     */
    private boolean hasGetFuli;

    @Override
    public int setContentViewID() {
        return R.layout.activity_welcome_conversation;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Registers in initViews so onMessageEvent can receive MessageEvent posts on the main
        // thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initData() {
        recycleview = (RecyclerView) findViewById(R.id.recycleview);
        LoginModel.DataBean user = config.getUserInfoModel().getData();
        // If there is no user or kid, name stays null and sex stays 0. The greeting then starts
        // without a name and the bubbles use the default styling.
        if (user != null) {
            KidBean kid = user.getKid();
            if (kid != null) {
                name = kid.getNickName();
                sex = kid.getSex();
            }
        }
        convList = new ArrayList<>();
        adapter = new WelcomeConvListAdapter(convList);
        adapter.setSex(sex);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recycleview.setLayoutManager(layoutManager);
        // The list adapter is wrapped for slide-in animation, while item clicks are still
        // registered on the inner adapter.
        SlideInBottomAnimationAdapter bottomAnimationAdapter = new SlideInBottomAnimationAdapter(adapter);
        recycleview.setAdapter(bottomAnimationAdapter);

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.tv_test:
                        goTest();
                        break;
                    case R.id.tv_get_fuli:
                        if (hasGetFuli) {
                            return;
                        }
                        hasGetFuli = true;
                        showGetFuliInfo();
                        break;
                    case R.id.tv_skip:
                        Bundle bundle = new Bundle();
                        // Skipping reports a score of 0 and sets IS_SKIP so the result screen can
                        // tell this case apart from a finished test.
                        bundle.putInt("SCORE", 0);
                        bundle.putBoolean("IS_SKIP", true);
                        startBaseActivity(WelcomeTestResultActivity.class, bundle);
                        break;
                }
            }
        });

        showWelcomeInfo();
    }

    private void showWelcomeInfo() {
        // Observable.timer emits once on the main thread and then completes, so the work runs in
        // onComplete about 1000 ms after initData.
        Observable.timer(1000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Long value) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                WelcomeConvBean welcome = new WelcomeConvBean();
                // With the nickname "Mimi" the text becomes "Mimi家长您好，我是熊猫文文"; with no nickname it
                // begins directly with "家长您好".
                welcome.setContent((name == null ? "" : name) + "家长您好，我是熊猫文文");
                welcome.setDirection(1);
                welcome.setType(1);
                convList.add(welcome);
                adapter.setNewData(convList);
                HXSound.sound().load(R.raw.bubble_sound).play(WelcomeConversationActivity.this);
                // Each bubble starts the next timer only after it has been shown, so the intro
                // appears about 3 s after initData and the coupon card about 5 s after.
                showSecondWelcomeInfo();
            }
        });
    }

    private void showSecondWelcomeInfo() {
        Observable.timer(2000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Long value) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                WelcomeConvBean welcome = new WelcomeConvBean();
                welcome.setContent("咱们家孩子在竹子阅读中将从阅读、跟读、答题、表达，四个关卡，完成阅读闭环。");
                welcome.setDirection(1);
                welcome.setType(1);
                convList.add(welcome);
                adapter.setNewData(convList);
                HXSound.sound().load(R.raw.bubble_sound).play(WelcomeConversationActivity.this);
                showCouponInfo();
            }
        });
    }

    private void showCouponInfo() {
        Observable.timer(2000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Long value) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                WelcomeConvBean welcome = new WelcomeConvBean();
                welcome.setDirection(1);
                // Type 2 gets no content text, unlike the type 1 bubbles.
                welcome.setType(2);
                convList.add(welcome);
                adapter.setNewData(convList);
                // From here on, each bubble scrolls the list to its last index, getItemCount() -
                // 1, so a new bubble below the screen comes into view.
                recycleview.smoothScrollToPosition(adapter.getItemCount() - 1);
                HXSound.sound().load(R.raw.bubble_sound).play(WelcomeConversationActivity.this);
            }
        });
    }

    private void showGetFuliInfo() {
        WelcomeConvBean welcome = new WelcomeConvBean();
        welcome.setContent("领取成功，消费即减");
        // Direction 2 sets this bubble apart from every other item, which all use direction 1.
        welcome.setDirection(2);
        welcome.setType(1);
        convList.add(welcome);
        adapter.setNewData(convList);
        recycleview.smoothScrollToPosition(adapter.getItemCount() - 1);
        HXSound.sound().load(R.raw.bubble_sound).play(this);
        // The test invitation comes 2 s after this reply, so it can only appear once the coupon
        // has been tapped.
        showTestInviteInfo();
    }

    private void showTestInviteInfo() {
        Observable.timer(2000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Long value) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                WelcomeConvBean welcome = new WelcomeConvBean();
                welcome.setDirection(1);
                // Type 3 gets no content text either; it appears only after the coupon reply.
                welcome.setType(3);
                convList.add(welcome);
                adapter.setNewData(convList);
                recycleview.smoothScrollToPosition(adapter.getItemCount() - 1);
                HXSound.sound().load(R.raw.bubble_sound).play(WelcomeConversationActivity.this);
            }
        });
    }

    private void goTest() {
        // When the permission is already granted the dialog is skipped and the questions are
        // fetched straight away.
        if (!XXPermissions.isGranted(this, "android.permission.RECORD_AUDIO")) {
            new AlertDialog.Builder(this)
                    .setTitle("录音权限申请")
                    .setMessage("阅读图书需要申请录音权限")
                    .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            XXPermissions.with(WelcomeConversationActivity.this)
                                    .permission("android.permission.RECORD_AUDIO")
                                    .request(new OnPermissionCallback() {

                                        @Override
                                        public void onGranted(List<String> permissions, boolean all) {
                                            // Fetches questions only when every requested
                                            // permission was granted; otherwise nothing happens
                                            // and the user stays in the chat.
                                            if (all) {
                                                queryTestQuestion();
                                            }
                                        }
                                    });
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    }).show();
        } else {
            queryTestQuestion();
        }
    }


    private void queryTestQuestion() {
        HttpParams params = new HttpParams();
        LoginModel.DataBean user = config.getUserInfoModel().getData();
        // Without a stored user the request is sent with no token, uid or kid id.
        if (user != null) {
            params.put("br_access_token", user.getAccessToken());
            params.put("br_uid", user.getUid());
            params.put("br_kid", user.getKid().getId());
        }

        OkGo.<TestQuestionListModel>post(Api.TEST_QUESTION_LIST)
                .tag(this)
                .params(params)
                .execute(new DialogCallback<TestQuestionListModel>(this, true) {
                    @Override
                    public void onSuccess(Response<TestQuestionListModel> response) {
                        TestQuestionBean data = response.body().getData();
                        // A non-empty question list is passed to WelcomeTestActivity as a
                        // Serializable under QUESTIONBEAN; a null or empty list goes straight to
                        // the result screen with no extras.
                        if (data != null && data.getList() != null && data.getList().size() > 0) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("QUESTIONBEAN", data);
                            startBaseActivity(WelcomeTestActivity.class, bundle);
                        } else {
                            startBaseActivity(WelcomeTestResultActivity.class);
                        }
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // The match ignores case; any other action leaves this screen open.
        if (event.getAction().equalsIgnoreCase("评测完成")) {
            finish();
        }
    }

}
