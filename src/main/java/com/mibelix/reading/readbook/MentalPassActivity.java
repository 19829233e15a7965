/*
 * Runs a book's quiz level. Each question of type 1 or 2 becomes one ViewPager page and one coin
 * image in a row. fragments, nowQuestionList and coinImageViewList are filled together, so index i
 * in each refers to the same question. Answer events arrive on EventBus and each one is recorded,
 * the coins are refreshed and the result is posted to the server. A score animation then plays,
 * after which the pager advances or, on the last page, ReadCompleteActivity opens. The page-change
 * listener keeps the first, last and drag flags up to date; these flags decide the arrows and
 * whether a drag on the last page finishes the level.
 */
package com.mibelix.reading.readbook;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.mibelix.reading.R;
import com.mibelix.reading.adapter.ViewPageAdapter;
import com.mibelix.reading.base.BaseActivity;
import com.mibelix.reading.eventbus.MessageEvent;
import com.mibelix.reading.http.Api;
import com.mibelix.reading.http.DialogCallback;
import com.mibelix.reading.model.BaseModel;
import com.mibelix.reading.model.BookBean;
import com.mibelix.reading.model.LoginModel;
import com.mibelix.reading.model.QuestionsBean;
import com.mibelix.reading.utils.PlayUtil;
import com.mibelix.reading.widget.SlideViewPager;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.github.penfeizhou.animation.apng.APNGDrawable;
import com.github.penfeizhou.animation.loader.AssetStreamLoader;
import com.huhx0015.hxaudio.audio.HXSound;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.youth.banner.transformer.DepthPageTransformer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MentalPassActivity extends BaseActivity implements View.OnClickListener {
    private SlideViewPager vpReading;
    private List<Fragment> fragments = new ArrayList<>();
    private ViewPageAdapter viewPageAdapter;
    private ImageView ivBack;
    private int levelType;
    private ImageView ivLast;
    private ImageView ivNext;
    private BookBean bookBean;
    private String bookid;
    /**
     * Selected page position, also used as the index into nowQuestionList and coinImageViewList.
     */
    private int nowPageIndex;
    private List<ImageView> coinImageViewList = new ArrayList<>();
    private RelativeLayout rlRank;
    private TextView tvRank;
    private ImageView ivRankBg;
    private AnimatorSet mAnimatorSet;
    //showRankAnim最近一次延时翻页任务
    private Runnable nextPageTask;
    private LinearLayout vCoin;
    /**
     * Questions reported answered; checkCoin matches against it with contains, and each event adds
     * another entry even for a repeated question.
     */
    private List<QuestionsBean> hasAnsweredQuestionList = new ArrayList<>();
    private List<QuestionsBean> nowQuestionList = new ArrayList<>();
    private boolean isLastPage = false;//是否是最后一页
    private boolean isFirstPage = true;//是否是第一页
    private boolean isDragPage = false;//是否是拖拽分页，而不是根据箭头
    private boolean canJumpPage = true;//是否还能跳转页面
    private ArrayList<Integer> levelTypeList;
    @Override
    public void initViews(Bundle savedInstanceState) {
        vpReading = findViewById(R.id.vp_reading);
        ivBack = findViewById(R.id.iv_back);
        ivLast = findViewById(R.id.iv_last);
        ivNext = findViewById(R.id.iv_next);
        rlRank = findViewById(R.id.rl_rank);
        ivRankBg = findViewById(R.id.iv_rank_bg);
        tvRank = findViewById(R.id.tv_rank);
        vCoin = findViewById(R.id.v_coin);
        ivBack.setOnClickListener(this);
        ivLast.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        // Registration happens before the extras check, so the screen receives events even when it
        // has no book.
        EventBus.getDefault().register(this);
        if (getIntent().getExtras() == null)
            return;
        bookid = getIntent().getExtras().getString("book_id");
        bookBean = (BookBean) getIntent().getExtras().getSerializable("BOOKINFO");
        levelTypeList = getIntent().getExtras().getIntegerArrayList("LEVEL_TYPE_LIST");
        levelType = getIntent().getExtras().getInt("LEVEL_TYPE");
        // Without a book no pages or coins are built, and showArrow and checkCoin are skipped.
        if (bookBean == null)
            return;
        List<QuestionsBean> questions = bookBean.getQuestions();
        if (questions != null) {
            // Counts only kept questions; for types [1, 3, 2] the fragments get indices 0 and 1
            // while x is 0 and 2.
            int pageIndex = 0;//标签页索引,基于题目数量
            for (int x = 0; x < questions.size(); x++) {
                QuestionsBean questionsBean = questions.get(x);
                if (questionsBean.getType() == 1 || questionsBean.getType() == 2) {//只添加类型1和类型2的题目
                    nowQuestionList.add(questionsBean);
                    fragments.add(MentalPassFragment.newInstance(questionsBean, pageIndex));
                    pageIndex++;
                    ImageView imageView = new ImageView(this);
                    imageView.setImageResource(R.mipmap.score_nor);
                    // Square coin sized by the dp_30 dimension, with 8 dp margins on each side.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.dp_30), (int) getResources().getDimension(R.dimen.dp_30));
                    layoutParams.leftMargin = SizeUtils.dp2px(8);
                    layoutParams.rightMargin = SizeUtils.dp2px(8);
                    // Compared against the full question list, so the right margin is removed only
                    // when the last question of that list is itself kept.
                    if (x == questions.size() - 1) {
                        layoutParams.rightMargin = SizeUtils.dp2px(0);
                    }
                    imageView.setTag(questionsBean);
                    imageView.setLayoutParams(layoutParams);
                    coinImageViewList.add(imageView);
                    vCoin.addView(imageView);
                }
            }
            viewPageAdapter = new ViewPageAdapter(getSupportFragmentManager(), fragments);
            vpReading.setIsScanScroll(false);
            vpReading.setAdapter(viewPageAdapter);
            vpReading.setPageTransformer(true, new DepthPageTransformer());
        }
        showArrow();
        checkCoin();
    }

    @Override
    public void initData() {
        vpReading.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fires only while the user drags on the last page and the reported pixel offset
                // is 0; canJumpPage makes sure repeated scroll callbacks call finishPass at most
                // once.
                if(isLastPage&&isDragPage){//是否是最后一页
                    if (positionOffsetPixels==0&&canJumpPage) {
                        canJumpPage = false;
                        finishPass();
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Example: with 4 pages, position 3 sets isLastPage and position 0 sets
                // isFirstPage.
                isLastPage = position == fragments.size() - 1;
                isFirstPage = position == 0;
                showArrow();
                nowPageIndex = position;
                checkCoin();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // True only in the DRAGGING state, so scrolls started by arrowScroll never trigger
                // finishPass from onPageScrolled.
                isDragPage = state==ViewPager.SCROLL_STATE_DRAGGING;
            }
        });
        // Marks the coin at nowPageIndex, which is still 0 at this point, as current.
        checkCoin();
    }

    /**
     * Opens ReadCompleteActivity with the book and level data plus FROM_PAGE set to mental_pass,
     * then finishes so back does not return to the quiz.
     */
    private void finishPass() {
        Bundle bundle = new Bundle();
        bundle.putString("book_id", bookid);
        bundle.putString("FROM_PAGE","mental_pass");
        bundle.putSerializable("BOOKINFO", bookBean);
        bundle.putInt("LEVEL_TYPE", levelType);
        bundle.putIntegerArrayList("LEVEL_TYPE_LIST", levelTypeList);
        startBaseActivity(ReadCompleteActivity.class,bundle);
        MentalPassActivity.this.finish();
    }

    /*
      是否显示上一页、下一页箭头
      */
    private void showArrow() {
        // Both arrows start visible, so middle pages keep both; a single page or the first page
        // hides the back arrow; the last page shows both because the next arrow then finishes the
        // level.
        ivLast.setVisibility(View.VISIBLE);
        ivNext.setVisibility(View.VISIBLE);
        if (fragments.size() == 1) {
            isLastPage = true;
            isFirstPage = true;
            ivLast.setVisibility(View.GONE);
            ivNext.setVisibility(View.VISIBLE);
        } else if (isFirstPage) {
            ivLast.setVisibility(View.GONE);
            ivNext.setVisibility(View.VISIBLE);
        } else if (isLastPage) {
            ivLast.setVisibility(View.VISIBLE);
            ivNext.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets one of four images per coin: the current page uses score_sel if answered and score_3 if
     * not, and other pages use score_nor if answered and score_4 if not. The current question is
     * matched by reference and answers by contains. It needs nowPageIndex to be a valid index, and
     * on an empty list the loop does nothing.
     */
    private void checkCoin() {
        for (int x = 0; x < nowQuestionList.size(); x++) {//如果当前正好做到这道题，显示粗边框黄色/无对错的金币
            QuestionsBean questionsBean = nowQuestionList.get(x);
            QuestionsBean nowQuestion = nowQuestionList.get(nowPageIndex);
            if (nowQuestion == questionsBean) {
                if (hasAnsweredQuestionList.contains(nowQuestion)) {
                    coinImageViewList.get(x).setImageResource(R.mipmap.score_sel);
                } else {
                    coinImageViewList.get(x).setImageResource(R.mipmap.score_3);
                }

            } else {
                if (hasAnsweredQuestionList.contains(questionsBean))
                    coinImageViewList.get(x).setImageResource(R.mipmap.score_nor);
                else
                    coinImageViewList.get(x).setImageResource(R.mipmap.score_4);
            }

        }
    }

    @Override
    public int setContentViewID() {
        return R.layout.activity_mental_pass;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Cancels the running score animation before leaving.
                if (mAnimatorSet != null) {
                    mAnimatorSet.cancel();
                    tvRank.clearAnimation();
                }
                HXSound.sound().load(R.raw.ef_button).play(MentalPassActivity.this);
                MentalPassActivity.this.finish();
                break;
            case R.id.iv_last:
                vpReading.arrowScroll(View.FOCUS_BACKWARD);
                break;
            case R.id.iv_next:
                // On the last page the next arrow finishes the level instead of scrolling.
                if (isLastPage) {//最后一页
                    finishPass();
                } else {
                    vpReading.arrowScroll(View.FOCUS_FORWARD);
                }
                break;
        }
    }

    /*
     展示得分动画
     */
    private void showRankAnim() {
        HXSound.sound().load(R.raw.dub_score_a).play(MentalPassActivity.this);
        // Tablets get a 400 dp badge and 240 dp text height with bottom padding; other devices get
        // 200 dp and 120 dp.
        if (DeviceUtils.isTablet()) {
            ViewGroup.LayoutParams layoutParams = rlRank.getLayoutParams();
            layoutParams.height = SizeUtils.dp2px(400);
            layoutParams.width = SizeUtils.dp2px(400);
            rlRank.setLayoutParams(layoutParams);
            tvRank.setHeight(SizeUtils.dp2px(240));
            tvRank.setPadding(0, 0, 0, SizeUtils.dp2px(60));
        } else {
            ViewGroup.LayoutParams layoutParams = rlRank.getLayoutParams();
            layoutParams.height = SizeUtils.dp2px(200);
            layoutParams.width = SizeUtils.dp2px(200);
            rlRank.setLayoutParams(layoutParams);
            tvRank.setHeight(SizeUtils.dp2px(120));
        }
        rlRank.setVisibility(View.VISIBLE);
        AssetStreamLoader assetLoader = new AssetStreamLoader(this, "panda_zan.png");
        APNGDrawable apngDrawable = new APNGDrawable(assetLoader);
        ivRankBg.setImageDrawable(apngDrawable);
        apngDrawable.start();
        // The displayed score is always the fixed text 100.
        tvRank.setText("100");
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.setDuration(1500);
        // The set's 1500 ms duration replaces each child's 250 ms; the fade-in starts after a 1000
        // ms delay and the fade-out plays once it ends.
        mAnimatorSet.play(fadeInText()).after(1000).before(fadeOutText());
        mAnimatorSet.start();
        // Two seconds after the score appears, the badge is hidden and the pager moves on, or the
        // level finishes on the last page; the isFinishing check stops this after the screen has
        // begun closing.
        ThreadUtils.runOnUiThreadDelayed(nextPageTask = new Runnable() {
            @Override
            public void run() {
                if (MentalPassActivity.this.isFinishing())
                    return;
                rlRank.setVisibility(View.GONE);
                if (isLastPage) {//最后一页
                    finishPass();
                } else {
                    vpReading.arrowScroll(View.FOCUS_FORWARD);
                }
            }
        }, 2000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops both the PlayUtil player and HXSound playback.
        PlayUtil.stop();
        HXSound.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending post-score advance, so it cannot act on a destroyed screen; other
        // components' posts on the shared main handler stay.
        ThreadUtils.getMainHandler().removeCallbacks(nextPageTask);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the score animation when the screen is no longer visible.
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            tvRank.clearAnimation();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        String action = messageEvent.getAction();
        // Only this action string is handled, compared ignoring case; other events are ignored.
        if (action.equalsIgnoreCase("闯关答题成功")) {
            // A missing object or one of another type returns before any coin update or animation.
            if (!(messageEvent.getObject() instanceof QuestionsBean))
                return;
            QuestionsBean questionsBean = (QuestionsBean) messageEvent.getObject();
            if (questionsBean!=null){
                hasAnsweredQuestionList.add(questionsBean);
                checkCoin();
                uploadPassResult(questionsBean);
            }
            // The score animation and its delayed page advance run once for each answer event.
            showRankAnim();
        }

    }


    /*
    上传闯关题目结果
     */
    private void uploadPassResult(QuestionsBean questionsBean) {
        HttpParams params = new HttpParams();
        // Without user data, only the book and question fields are sent.
        LoginModel.DataBean dataBean = config.getUserInfoModel().getData();
        if (dataBean != null) {
            params.put("br_access_token", dataBean.getAccessToken());
            params.put("br_uid", dataBean.getUid());
            params.put("br_kid", dataBean.getKid().getId());
        }
        params.put("book_id", bookid);
        params.put("type", questionsBean.getType());
        params.put("question_id", questionsBean.getId());
        params.put("wrong_times", questionsBean.getWrong_times());
        // Tagging the request with this activity lets OkGo cancel it by tag; the success response
        // is not used.
        OkGo.<BaseModel>post(Api.UPLOAD_PASS_ANSWER)
                .tag(this)
                .params(params)
                .execute(new DialogCallback<BaseModel>() {
                    @Override
                    public void onSuccess(Response<BaseModel> response) {

                    }


                });
    }


    /**
     * 分数文字淡入动画
     */
    public ObjectAnimator fadeInText() {
        // Moves the text from 5 to 0 pixels on the Y axis; alpha is 1 - value / 250, so it runs
        // from 0.98 at value 5 to 1 at value 0.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(tvRank, "translationY", 5, 0);
        objectAnimator.setDuration(250);
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    float value = (float) animation.getAnimatedValue();
                    tvRank.setAlpha(1 - value / 250);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return objectAnimator;
    }

    public ObjectAnimator fadeOutText() {
        // Moves the text from 0 to 5 pixels; the same alpha formula goes from 1 down to 0.98.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(tvRank, "translationY", 0, 5);
        objectAnimator.setDuration(250);
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    float value = (float) animation.getAnimatedValue();
                    tvRank.setAlpha(1 - value / 250);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return objectAnimator;
    }

}
