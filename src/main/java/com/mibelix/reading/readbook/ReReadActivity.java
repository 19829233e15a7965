/*
 * Drives a page-by-page read-aloud screen: each page of the book passed in the intent becomes a
 * fragment in a pager, and the user records themselves reading that page's text for an oral
 * evaluation SDK to score. A tap on the record button starts recording with the page text as the
 * reference. A second tap, a tap on the countdown ring, or the ring running out stops it. The
 * SDK's final result becomes a suggested score, shown with a sound and an animation, and is sent
 * as a reading-history record whose returned id is then used to upload the recorded audio. Swiping
 * past the last page records completion and opens the completion screen, while the back button
 * records an early exit. The pager listener, the click handler and the SDK listener share
 * recording state through isRecording, mElapsedMillis and pageInfoBean.
 */
package com.mibelix.reading.readbook;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.mibelix.reading.R;
import com.mibelix.reading.adapter.ViewPageAdapter;
import com.mibelix.reading.base.BaseActivity;
import com.mibelix.reading.eventbus.RecordEvent;
import com.mibelix.reading.http.Api;
import com.mibelix.reading.http.JsonCallback;
import com.mibelix.reading.model.BaseModel;
import com.mibelix.reading.model.BookBean;
import com.mibelix.reading.model.BookModel;
import com.mibelix.reading.model.LoginModel;
import com.mibelix.reading.model.ReadHistoryModel;
import com.mibelix.reading.utils.Constants;
import com.mibelix.reading.utils.PlayUtil;
import com.mibelix.reading.utils.StringUtils;
import com.mibelix.reading.widget.CirclePercentView;
import com.mibelix.reading.widget.LoadMyDialog;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.VibrateUtils;
import com.github.penfeizhou.animation.apng.APNGDrawable;
import com.github.penfeizhou.animation.loader.AssetStreamLoader;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.huhx0015.hxaudio.audio.HXMusic;
import com.huhx0015.hxaudio.audio.HXSound;
import com.ideal.library.utils.ToastUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;
import com.tencent.taisdk.TAIError;
import com.tencent.taisdk.TAIOralEvaluation;
import com.tencent.taisdk.TAIOralEvaluationData;
import com.tencent.taisdk.TAIOralEvaluationListener;
import com.tencent.taisdk.TAIOralEvaluationParam;
import com.tencent.taisdk.TAIOralEvaluationRet;
import com.youth.banner.transformer.DepthPageTransformer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * Description:录音跟读
 */
public class ReReadActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One fragment per page, built in initViews in page order, so a pager position is also an
     * index into pagesBeanList.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * A single evaluator serves every recording on this screen; its listener is attached once in
     * initListener, and onDestroy stops it if a recording is still running.
     */
    private TAIOralEvaluation oral = new TAIOralEvaluation();

    private RelativeLayout rlHead;
    private ImageView ivBack;
    private ViewPager vpReread;
    private RelativeLayout rlRecordStart;
    private ImageView ivRecordStart;
    private CirclePercentView cvPercent;
    private LinearLayout llRecordEnd;
    private LinearLayout llRecordAgain;
    private ImageView ivTapImg;
    private LinearLayout llListenAgain;
    private TextView tvEndTip;
    private RelativeLayout vGuide;
    private RelativeLayout vGuideRecord;
    private LoadMyDialog loadMyDialog;
    private LinearLayout vGuideText;

    private ViewPageAdapter viewPageAdapter;

    /**
     * True from startRecord until stopRecord or a page change; startRecord reads it to decide
     * whether a tap starts or stops a recording.
     */
    private boolean isRecording = false;
    /**
     * Set in initViews for a one-page book and in onPageSelected afterwards, because the page
     * listener is added after the adapter and is not told about the first page.
     */
    private boolean isLastPage = false;
    /**
     * True only while the user's finger drags the pager; together with isLastPage it detects a
     * swipe past the final page.
     */
    private boolean isDragPage = false;
    /**
     * Cleared on the first jump so jumpComplete runs once, even though onPageScrolled keeps firing
     * during the drag.
     */
    private boolean canJumpPage = true;
    private BookBean bookBean;
    private BookModel.DataBean bookpagesdate;//上一页传入的图书数据
    private List<BookModel.DataBean.PagesBean> pagesBeanList;//所有页的数据
    private BookModel.DataBean.PagesBean pageInfoBean; //当前页信息
    private AnimatorSet mAnimatorSet;
    /**
     * Together with oralData, this holds the last final result; oralData's audio bytes are what
     * saveRecord2Mp3Upload writes to disk.
     */
    private TAIOralEvaluationRet recordResult; //当前录音的结果

    private RelativeLayout rlRank;
    private ImageView ivRankBg;
    private TextView tvRank;
    private TAIOralEvaluationData oralData;//当前录音的源音频数据
    /**
     * Set only inside saveRecord2Mp3Upload, after the history upload succeeds; until then
     * listenRecord does nothing.
     */
    private String audioFilePath;
    /**
     * Written by the evaluation listener and read by updateRecordReadingHistory as the score
     * field.
     */
    private String sugRank; //本次录音的建议评分
    private long mStartingTimeMillis = 0;//记录开始录音的时间
    /**
     * Measured in stopRecord and compared against 2000 ms both there and in onFinalEvaluationData,
     * so both sides agree on which recordings are scored.
     */
    private long mElapsedMillis=0;//计算本次记录的录音时间


    private int levelType; //级别
    private ArrayList<Integer> levelTypeList;//该层级的级别列表


    @Override
    public int setContentViewID() {
        return R.layout.activity_reread;
    }


    @Override
    protected void onStop() {
        super.onStop();

        // Stops the score animation when the screen is no longer visible.
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            tvRank.clearAnimation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With a null token this drops every pending runnable on the shared main handler,
        // including the delayed hide posted by showRankAnim, so none runs after the views are
        // gone.
        ThreadUtils.getMainHandler().removeCallbacksAndMessages(null);
        // A recording still running is stopped, so the microphone is not kept after the screen.
        if (isRecording) oral.stopRecordAndEvaluation();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        rlHead = findViewById(R.id.rl_head);
        ivBack = findViewById(R.id.iv_back);
        vpReread = findViewById(R.id.vp_reread);
        rlRecordStart = findViewById(R.id.rl_record_start);
        ivRecordStart = findViewById(R.id.iv_record_start);
        cvPercent = findViewById(R.id.cv_percent);
        ivTapImg = findViewById(R.id.iv_tap_img);
        llRecordEnd = findViewById(R.id.ll_record_end);
        llRecordAgain = findViewById(R.id.ll_record_again);
        llListenAgain = findViewById(R.id.ll_listen_again);
        tvEndTip = findViewById(R.id.tv_end_tip);
        vGuide = findViewById(R.id.v_guide);
        vGuideText = findViewById(R.id.v_guide_text);
        vGuideRecord = findViewById(R.id.v_guide_record);
        rlRank = findViewById(R.id.rl_rank);
        ivRankBg = findViewById(R.id.iv_rank_bg);
        tvRank = findViewById(R.id.tv_rank);

        ivBack.setOnClickListener(this);
        llRecordAgain.setOnClickListener(this);
        llListenAgain.setOnClickListener(this);
        rlRecordStart.setOnClickListener(this);
        cvPercent.setOnClickListener(this);
        vGuideRecord.setOnClickListener(this);

        // The intent must carry extras, because getExtras() is dereferenced directly on each of
        // these lines.
        bookpagesdate = (BookModel.DataBean) getIntent().getExtras().getSerializable("bookpagesdate");
        bookBean = (BookBean) getIntent().getExtras().getSerializable("BOOKINFO");
        levelTypeList = getIntent().getExtras().getIntegerArrayList("LEVEL_TYPE_LIST");
        levelType = getIntent().getExtras().getInt("LEVEL_TYPE");

        // If either object is missing, no fragments are built, the pager stays empty and
        // pageInfoBean stays null.
        if (bookpagesdate != null && bookBean != null) {

            Logger.d("=====收到数据=====" + bookpagesdate.toString());
            pagesBeanList = bookpagesdate.getPages();
            int level = bookpagesdate.getLevel();

            for (int i = 0; i < pagesBeanList.size(); i++) {
                fragments.add(RecordReadFragment.newInstance(pagesBeanList.get(i), level));
            }
            // A one-page book is already on its last page, so a drag past it can finish the book
            // right away.
            isLastPage = fragments.size() == 1;

            /**初始化当前页*/
            pageInfoBean = pagesBeanList.get(0); //设置第一页
            viewPageAdapter = new ViewPageAdapter(getSupportFragmentManager(), fragments);
            vpReread.setAdapter(viewPageAdapter);
            // The true argument draws pages in reverse order, which the depth transformer needs so
            // that the incoming page sits behind the outgoing one.
            vpReread.setPageTransformer(true, new DepthPageTransformer());
            HXSound.sound().load(R.raw.dub_record).play(this);


            // On phones the guide's record target gets a 10 dp bottom margin; tablets keep the
            // layout value.
            if (!DeviceUtils.isTablet()) {
                RelativeLayout.LayoutParams para;
                para = (RelativeLayout.LayoutParams) vGuideRecord.getLayoutParams();
                para.setMargins(0, 0, 0, SizeUtils.dp2px(10));
                vGuideRecord.setLayoutParams(para);
            }

            // The guide shows while the stored count is 0, 1 or 2, and each showing saves the
            // count plus one, so the fourth opening with book data shows the tap animation
            // instead.
            int showGuideRecordAudioTimes = SPUtils.getInstance().getInt("showGuideRecordAudioTimes", 0);
            if (showGuideRecordAudioTimes < 3) { //3次引导录音页以后,不再显示引导页
                vGuide.setVisibility(View.VISIBLE);
                // The real record button stays hidden under the guide until its record target is
                // tapped.
                ivRecordStart.setVisibility(View.INVISIBLE);
                SPUtils.getInstance().put("showGuideRecordAudioTimes", showGuideRecordAudioTimes + 1);
            } else {
                vGuide.setVisibility(View.GONE);
                showTapRecordGif();
            }
        }
    }


    /**
     * 录音按钮点击的动图
     *
     */
    private void showTapRecordGif() {
        // Plays an animated PNG from assets as a hint over the record button; startRecord hides it
        // again.
        ivTapImg.setVisibility(View.VISIBLE);

        AssetStreamLoader provider = new AssetStreamLoader(this, "fingertap.png");
        APNGDrawable drawable = new APNGDrawable(provider);
        ivTapImg.setImageDrawable(drawable);

        drawable.start();
    }



    @Override
    public void initData() {
        initListener();
    }

    /**
     * Wires the evaluator's result callback and the pager's page callbacks; called once from
     * initData. Only the final-result callback does any work.
     */
    private void initListener() {
        oral.setListener(new TAIOralEvaluationListener() {

            @Override
            public void onEvaluationData(TAIOralEvaluationData taiOralEvaluationData, TAIOralEvaluationRet taiOralEvaluationRet) {

            }

            @Override
            public void onEndOfSpeech(boolean b) {

            }

            @Override
            public void onVolumeChanged(int i) {

            }

            @Override
            public void onEvaluationError(TAIOralEvaluationData taiOralEvaluationData, TAIError taiError) {

            }

            @Override
            public void onFinalEvaluationData(TAIOralEvaluationData taiOralEvaluationData, TAIOralEvaluationRet taiOralEvaluationRet) {

                if (isFinishing() || isDestroyed()) return;//停止录音时界面不在了,就不处理数据了
                // A recording stopped before 2000 ms is not scored (see stopRecord).
                if (mElapsedMillis < 2000) return;

                // The dialog exists only for recordings of 2000 ms or more, because endRecord
                // creates it, which is why the check above comes first.
                loadMyDialog.dismiss(); //打分完成后,取消提示框

                // Only the final chunk (bEnd) with a non-null result is kept and scored.
                if (taiOralEvaluationData.bEnd && taiOralEvaluationRet != null) {
                    recordResult = taiOralEvaluationRet;
                    oralData = taiOralEvaluationData;

                    Double pronAccuracy = taiOralEvaluationRet.pronAccuracy; //准确率 发音匹配的程度
                    Double pronCompletion = taiOralEvaluationRet.pronCompletion; //完整度	评测内容中的发音覆盖程度

                    // For example, accuracy 80 and completion 0.9 give 80 × 0.9 × 1.1 = 79.2; (2 −
                    // completion) equals 1 at full completion and grows as completion drops.
                    Double suggestScore = pronAccuracy * pronCompletion * (2 - pronCompletion); //准确率*完整度*(2-完整度)
                    // The "0" pattern rounds to a whole number with half-even rounding, so 79.2
                    // becomes "79" and 79.5 becomes "80".
                    sugRank = new DecimalFormat("0").format(suggestScore);
                    Logger.d(sugRank +"====建议评分======="+ suggestScore);

                    // The score view is changed through runOnUiThread, which runs the task at once
                    // on the main thread and otherwise posts it there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showRankAnim(sugRank);
                        }
                    });

                    Logger.d("=====结果======" + taiOralEvaluationRet.audioUrl + "==fen===" + taiOralEvaluationRet.pronAccuracy);

                    /*记录完成录音,录音时隐藏所有组件*/
                    EventBus.getDefault().post(new RecordEvent(true));

                    // Sends the result as a successful follow-read; when that request succeeds,
                    // the audio file is saved and uploaded.
                    updateRecordReadingHistory(bookpagesdate.getId(), taiOralEvaluationRet, 2);
                }
            }
        });

        vpReread.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // On the last page there is no next page, so a drag toward it leaves the offset at
                // 0 pixels; that combination is read as a request to finish the book.
                if (isLastPage && isDragPage && positionOffsetPixels == 0 && canJumpPage) {
                    canJumpPage = false;
                    jumpComplete();
                }
            }

            @Override
            public void onPageSelected(int position) {
                // For example, with 5 fragments only position 4 counts as the last page.
                isLastPage = position == fragments.size() - 1;//页码为从 0 开始计算的,所以减1

                pageInfoBean = pagesBeanList.get(position);//根据不同页码 获取 PagesBean
                llRecordEnd.setVisibility(View.GONE);
                // A page change during recording resets the flag, the countdown ring and the
                // button image, so the new page starts idle.
                if (isRecording) {
                    isRecording = false;
                    cvPercent.cancel();
                    ivRecordStart.setImageResource(R.mipmap.btn_record_static);
                }
                tvEndTip.setVisibility(View.GONE);
                ivRecordStart.setVisibility(View.VISIBLE);

                Logger.d(position + "===onPageSelected===" + pageInfoBean.toString());

                /*翻页时释放录音,并隐藏录音栏*/
                EventBus.getDefault().post(new RecordEvent(false));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                isDragPage = state == ViewPager.SCROLL_STATE_DRAGGING;//SCROLL_STATE_DRAGGING代表正在拖动
            }
        });
    }


    /**
     * 最后页面跳转
     */
    private void jumpComplete() {
        // Records the move to the next level (type 1) before the completion screen opens.
        updateRecordReadingHistory(bookpagesdate.getId(), null, 1);
        Bundle mBundle = new Bundle();
        // The book id is passed as a string, together with the book and level data this screen
        // received.
        mBundle.putString("book_id", String.valueOf(bookpagesdate.getId()));
        mBundle.putString("FROM_PAGE", "read_aloud");
        mBundle.putSerializable("BOOKINFO", bookBean);
        mBundle.putInt("LEVEL_TYPE", levelType);
        mBundle.putIntegerArrayList("LEVEL_TYPE_LIST", levelTypeList);
        startBaseActivity(ReadCompleteActivity.class, mBundle);
        finish();
    }

    private void showRankAnim(String fen) {

        // An empty score is ignored; otherwise the string from DecimalFormat is parsed as a whole
        // number.
        if (StringUtils.isEmpty(fen)) return;
        Integer fenNum = Integer.valueOf(fen);

        // Picks one of four sounds: 90 and up, 60 to 89, 10 to 59, and below 10.
        if (fenNum >= 90) {
            HXSound.sound().load(R.raw.dub_score_a).play(this);
        } else if (fenNum <90 && fenNum >= 60) {
            HXSound.sound().load(R.raw.dub_score_b).play(this);
        } else if (fenNum <60 && fenNum >= 10) {
            HXSound.sound().load(R.raw.dub_score_c).play(this);
        } else if (fenNum<10){
            HXSound.sound().load(R.raw.dub_score_d).play(this);
        }

        // The score badge is 400 dp square with a 240 dp text on tablets, and 200 dp with a 120 dp
        // text on phones.
        if (DeviceUtils.isTablet()) {
            ViewGroup.LayoutParams para;
            para = rlRank.getLayoutParams();
            para.height = SizeUtils.dp2px(400);
            para.width = SizeUtils.dp2px(400);
            rlRank.setLayoutParams(para);
            tvRank.setHeight(SizeUtils.dp2px(240));
            tvRank.setPadding(0,0,0,SizeUtils.dp2px(60));
        } else {
            ViewGroup.LayoutParams para;
            para = rlRank.getLayoutParams();
            para.height = SizeUtils.dp2px(200);
            para.width = SizeUtils.dp2px(200);
            rlRank.setLayoutParams(para);
            tvRank.setHeight(SizeUtils.dp2px(120));
        }

        rlRank.setVisibility(View.VISIBLE);

        AssetStreamLoader provider = new AssetStreamLoader(this, "panda_zan.png");
        APNGDrawable drawable = new APNGDrawable(provider);
        ivRankBg.setImageDrawable(drawable);
        drawable.start();

        tvRank.setText(fen);
        // setDuration on the set applies 1500 ms to each child animator in place of their own 250
        // ms; the fade-in starts after a 1000 ms delay and the fade-out plays after it.
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.setDuration(1500);
        mAnimatorSet.play(fadeInText()).after(1000).before(fadeOutText());
        mAnimatorSet.start();

        // The badge is hidden 1500 ms after it is shown; onDestroy removes this task if the screen
        // goes first.
        ThreadUtils.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                rlRank.setVisibility(View.GONE);
            }
        }, 1500);
    }

    /**
     * Stops the evaluator, which leads to the final-result callback, and shows a cancelable
     * scoring dialog that the callback dismisses.
     */
    private void endRecord() {
        oral.stopRecordAndEvaluation();
        if (!isFinishing()) { //停止录音时界面不在了,就不显示加载框了
            loadMyDialog = new LoadMyDialog.Builder(this)
                    .setMessage("打分中...")
                    .setCancelable(true)
                    .setCancelOutside(false)
                    .create();
            loadMyDialog.show();
        }
    }

    /**
     * 停止录音操作
     */
    private void stopRecord() {
        // Stops the countdown ring first, so the finish listener cannot call stopRecord a second
        // time from the ring.
        try {
            cvPercent.cancel();

            // For example, a start at 10000 ms and a stop at 11500 ms give 1500 ms, which takes
            // the too-short branch.
            mElapsedMillis = System.currentTimeMillis() - mStartingTimeMillis;
            // Recordings shorter than 2000 ms are stopped but never scored, so no dialog or result
            // follows them.
            if (mElapsedMillis >= 2000) {
                endRecord();
            }else {
                oral.stopRecordAndEvaluation();
                toast("录音时间太短啦,请重新录音");
                ivRecordStart.setVisibility(View.VISIBLE);
                cvPercent.setVisibility(View.INVISIBLE);
            }


            // After either branch these shared steps show the end panel, re-enable listen-again
            // and reset the button image.
            isRecording = false;
            llListenAgain.setClickable(true);
            llRecordEnd.setVisibility(View.VISIBLE);
            ivRecordStart.setVisibility(View.INVISIBLE);
            ivRecordStart.setImageResource(R.mipmap.btn_record_static);
            cvPercent.setVisibility(View.INVISIBLE);
            tvEndTip.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 开始录音操作
     */
    private void startRecord() {

        // Acts as a toggle: the same button both starts and stops a recording.
        if (isRecording) {
            stopRecord();
        } else { //开始录音
            TAIOralEvaluationParam oralEvalReq = new TAIOralEvaluationParam();
            oralEvalReq.context = this;
            oralEvalReq.appId = "YOUR_APP_ID";
            // A fresh random session id is used for each recording.
            oralEvalReq.sessionId = UUID.randomUUID().toString();//用于标识请求的唯一ID
            oralEvalReq.workMode = 1;//评测工作模式
            oralEvalReq.storageMode = 1;//存储模式
            oralEvalReq.serverType = 1;//评测语言类型
            oralEvalReq.fileType = 3;//音频格式
            oralEvalReq.scoreCoeff = 1.0;//评测严格度

            // The reference text is the current page's text, so a page change before the tap
            // changes what is scored.
            oralEvalReq.refText = pageInfoBean.getText();
            oralEvalReq.secretId = "YOUR_SECRET_ID";
            oralEvalReq.secretKey = "YOUR_SECRET_KEY";

            // The base countdown is 300000 ms (five minutes), lengthened below by the length of
            // the text.
            int countdownTime = 300 * 1000;
            //根据评测文本长度，设置评测模式 evalMode
            if (oralEvalReq.refText.length() == 1) {
                oralEvalReq.evalMode = 0;
            } else if (oralEvalReq.refText.length() > 1 && oralEvalReq.refText.length() < 20) {
                oralEvalReq.evalMode = 1;
            } else if (oralEvalReq.refText.length() >= 20 && oralEvalReq.refText.length() < 120) {
                oralEvalReq.evalMode = 2;
            } else if (oralEvalReq.refText.length() >= 120) {
                oralEvalReq.evalMode = 3;
            }


            if (!TextUtils.isEmpty(oralEvalReq.refText)) {
                // Adds 600 ms per character; for example, 50 characters add 50 × 60 × 1000 / 100 =
                // 30000 ms, for 330000 ms in all.
                countdownTime += (oralEvalReq.refText.length()) * 60 * 1000 / 100;
            }


            //调用评测接口
            oral.startRecordAndEvaluation(oralEvalReq);

            ToastUtil.setGravityToast(this, "开始录音...");

            isRecording = true;
            // Saved just after the evaluator starts; stopRecord subtracts it to get the recording
            // length.
            mStartingTimeMillis = System.currentTimeMillis();//记录开始录音的时间
            ivTapImg.setVisibility(View.GONE);
            VibrateUtils.vibrate(100);

            // Listening back is blocked while recording; stopRecord enables it again.
            llListenAgain.setClickable(false);
            llRecordEnd.setVisibility(View.GONE);
            cvPercent.setVisibility(View.INVISIBLE);
            // When the countdown runs out, the ring stops the recording the same way a tap would.
            cvPercent.setOnFinishListener(new CirclePercentView.OnFinishListener() {
                @Override
                public void onFinish() {
                    /** progress 结束后的回调 */
                    stopRecord();
                }
            });
            cvPercent.setCountdownTime(countdownTime);

            AssetStreamLoader provider = new AssetStreamLoader(this, "record_animation.png");
            APNGDrawable drawable = new APNGDrawable(provider);
            ivRecordStart.setImageDrawable(drawable);

            drawable.start();

            tvEndTip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Every handled click first plays the button sound.
        HXSound.sound().load(R.raw.ef_button).play(this);
        switch (view.getId()) {
            case R.id.iv_back: //返回
                if (mAnimatorSet != null) {
                    mAnimatorSet.cancel();
                    tvRank.clearAnimation();
                }
                // Records a mid-way exit (type 0) with the current page before closing.
                updateRecordReadingHistory(bookpagesdate.getId(), null, 0);
                finish();
                break;
            case R.id.ll_record_again: //重新录音
                llRecordEnd.setVisibility(View.GONE);
                ivRecordStart.setVisibility(View.VISIBLE);
                /*停止录音时,就将显示的组件隐藏掉*/
                EventBus.getDefault().post(new RecordEvent(false));
                break;
            case R.id.ll_listen_again: //试听自己的录音
                listenRecord();
                break;
            case R.id.rl_record_start: //开始录音/停止录音
                // Without the record-audio permission, an explanation dialog comes first, and
                // recording starts only if the request grants every permission asked for.
                if (!XXPermissions.isGranted(this, "android.permission.RECORD_AUDIO")) {
                    new AlertDialog.Builder(this)
                            .setTitle("录音权限申请")
                            .setMessage("阅读图书需要申请录音权限")
                            .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    XXPermissions.with(ReReadActivity.this)
                                            .permission("android.permission.RECORD_AUDIO")
                                            .request(new OnPermissionCallback() {
                                                @Override
                                                public void onGranted(List<String> permissions, boolean allGranted) {
                                                    if (allGranted) {
                                                        // Other audio is stopped or paused first, so it does
                                                        // not play during the recording.
                                                        PlayUtil.stop();
                                                        HXSound.pause();
                                                        startRecord();
                                                    }
                                                }
                                            });
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                }
                            }).show();
                } else {
                    // The same steps as the granted path above.
                    PlayUtil.stop();
                    HXSound.pause();
                    startRecord();
                }
                break;
            case R.id.cv_percent: //停止录音
                stopRecord();

                break;
            case R.id.v_guide_record: //点击引导录音页,开始录音
                vGuide.setVisibility(View.GONE);
                ivRecordStart.setVisibility(View.VISIBLE);
                // The same permission check and start as the record button.
                rlRecordStart.performClick();
                break;
            default:
                break;
        }
    }

    private void listenRecord() {
        // The path exists only after a scored recording has been saved, so before that a tap does
        // nothing.
        if (audioFilePath != null) {
            HXMusic.music().load(audioFilePath).play(this);
        }
    }

    /**
     * 创建阅读记录
     * type: 0-中途退出, 1-进入下一级, 2-成功跟读
     */
    private void updateRecordReadingHistory(int bookId, TAIOralEvaluationRet oralEvaluationResult, final int type) {
        // When the user data is null, the request goes out without the three account fields.
        HttpParams params = new HttpParams();
        LoginModel.DataBean dataBean = config.getUserInfoModel().getData();
        if (dataBean != null) {
            params.put("br_access_token", dataBean.getAccessToken());
            params.put("br_uid", dataBean.getUid());
            params.put("br_kid", dataBean.getKid().getId());
        }
        /**type-行为类型:1跳过,2成功阅读,3再得朗读棒,4成功跟读,5进入下一级,6中途退出*/
        int pageIndex = vpReread.getCurrentItem();
        // The page sent is the pager's zero-based position, read at the time of the call.
        params.put("book_id", bookId);
        // Maps the local type to the server's behavior code: 0 becomes 6 with the page, 1 becomes
        // 5 with no page, and any other value becomes 4 with the page and, when a result is given,
        // its scores, audio URL and session id.
        if (type == 0) {
            params.put("type", 6);
            params.put("page", pageIndex);
        } else if (type == 1) {
            params.put("type", 5);
        } else {
            params.put("type", 4);
            params.put("page", pageIndex);
            if (oralEvaluationResult != null) {
                params.put("pron_accuracy", oralEvaluationResult.pronAccuracy);
                params.put("pron_fluency", oralEvaluationResult.pronFluency);
                params.put("pron_completion", oralEvaluationResult.pronCompletion);
                params.put("score", sugRank);
                params.put("audio_url", oralEvaluationResult.audioUrl);
                params.put("audio_session_id", oralEvaluationResult.sessionId);
            }
        }
        // The start time comes from a shared constant, and the end time is the current time
        // formatted by TimeUtils.
        params.put("begin_time", Constants.RECORD_STARTTIME);
        params.put("end_time", TimeUtils.date2String(TimeUtils.getNowDate()));
        OkGo.<ReadHistoryModel>post(Api.UPDATE_READINGHISTORY)
                .params(params)
                .execute(new JsonCallback<ReadHistoryModel>() {
            @Override
            public void onSuccess(Response<ReadHistoryModel> response) {
                Logger.d("========阅读记录上传成功===========" + response.body().toString());
                // Only a successful follow-read continues to the audio upload, using the behavior
                // id that the server returns for this record.
                if (type == 2) {
                    saveRecord2Mp3Upload(response.body().getData().getId());
                }
            }
        });

    }

    /**
     * 将录音保存为 mp3 文件并上传
     */
    private void saveRecord2Mp3Upload(int id) {
        // Nothing is saved before a final result has set oralData.
        if (oralData == null)
            return;
        try {
            // createTempFile puts random characters between the prefix and the suffix, so each
            // recording gets its own file in the cache directory.
            File audioFile = File.createTempFile("bamboo_" + id, ".mp3", getCacheDir());
            FileOutputStream fos = new FileOutputStream(audioFile);
            // The audio bytes are written exactly as the evaluator returned them.
            fos.write(oralData.audio);
            fos.close();

            // The path is set before the upload starts, so listen-again works even if the upload
            // fails.
            audioFilePath = audioFile.getAbsolutePath();
            HttpParams params = new HttpParams();
            LoginModel.DataBean dataBean = config.getUserInfoModel().getData();
            if (dataBean != null) {
                params.put("br_access_token", dataBean.getAccessToken());
                params.put("br_uid", dataBean.getUid());
                params.put("br_kid", dataBean.getKid().getId());
            }
            // behavior_id ties the uploaded file to the history record created just before.
            params.put("behavior_id", id);
            params.put("file", audioFile);
            OkGo.<BaseModel>post(Api.UPDATE_RECORD_AUDIO_FILE)
                    .params(params)
                    .execute(new JsonCallback<BaseModel>() {
                @Override
                public void onSuccess(Response<BaseModel> response) {
                    Logger.d("========音频上传成功===========" + response.body().toString());
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public ObjectAnimator fadeInText() {
        // Moves the rank text from 5 px down to its place; the alpha below is 1 − value/250, which
        // goes from 0.98 to 1.0 over this range.
        ObjectAnimator anim = ObjectAnimator.ofFloat(tvRank, "translationY", 5, 0);
        anim.setDuration(250);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    float value = (float) animation.getAnimatedValue();
                    float max = 250;
                    float alphaValue = 1 - (value / max);
                    tvRank.setAlpha(alphaValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return anim;
    }

    public ObjectAnimator fadeOutText() {
        // Moves the rank text from its place to 5 px down, with the alpha going from 1.0 to 0.98
        // by the same formula as fadeInText.
        ObjectAnimator anim = ObjectAnimator.ofFloat(tvRank, "translationY", 0, 5);
        anim.setDuration(250);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    float value = (float) animation.getAnimatedValue();
                    float max = 250;
                    float alphaValue = 1 - (value / max);
                    tvRank.setAlpha(alphaValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return anim;
    }


}
