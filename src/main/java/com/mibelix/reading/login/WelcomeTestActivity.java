/*
 * Runs a placement test as a swipe-disabled pager with one question fragment per entry in the
 * serialized question bean passed in the intent. A "评测答题成功" event on the bus adds a score to the
 * running total and shows a rank badge with a sound and a text animation. Two seconds later the
 * pager moves forward, or on the last page the result screen opens with the total. Dragging
 * against the end of the last page also opens the result screen, and the activity closes when the
 * result screen posts "评测完成".
 */
package com.mibelix.reading.login;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.mibelix.reading.R;
import com.mibelix.reading.adapter.ViewPageAdapter;
import com.mibelix.reading.base.BaseActivity;
import com.mibelix.reading.eventbus.MessageEvent;
import com.mibelix.reading.model.QuestionsBean;
import com.mibelix.reading.model.TestAudioScoreBean;
import com.mibelix.reading.model.TestQuestionBean;
import com.mibelix.reading.widget.SlideViewPager;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.github.penfeizhou.animation.apng.APNGDrawable;
import com.github.penfeizhou.animation.loader.AssetStreamLoader;
import com.huhx0015.hxaudio.audio.HXSound;
import com.youth.banner.transformer.DepthPageTransformer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 入学考试页
 */
public class WelcomeTestActivity extends BaseActivity {
    /**
     * Built in question order, and each fragment gets its list index, so page position equals
     * question index.
     */
    private List<Fragment> fragments = new ArrayList<>();

    private RelativeLayout vBg;
    private RelativeLayout vContent;
    private SlideViewPager vpReading;


    private ImageView ivBack;
    private TextView tvTitle;
    private ViewPageAdapter viewPageAdapter;
    private ProgressBar pbProgress;
    private RelativeLayout rlRank;
    private ImageView ivRankBg;
    private TextView tvRank;
    private AnimatorSet mAnimatorSet;
    //showRankAnim最近一次延时翻页任务
    private Runnable nextPageTask;

    //试题
    private TestQuestionBean testQuestionBean;

    /**
     * Read by the drag check in onPageScrolled and by the delayed task in showRankAnim to choose
     * between the result screen and the next page.
     */
    private boolean isLastPage = false;
    private boolean isFirstPage = true;

    private boolean isDragPage = false;
    /**
     * A one-shot latch that stops a drag held on the last page from opening the result screen on
     * every scroll callback; nothing in this class sets it back to true.
     */
    private boolean canJumpPage = true;

    /**
     * Starts at 0, so the first progress value is computed for page 1.
     */
    private int nowPageIndex;
    //总得分
    private int totalScore = 0;

    @Override
    public int setContentViewID() {
        return R.layout.activity_welcome_test;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        vBg = findViewById(R.id.v_bg);
        vContent = findViewById(R.id.v_content);
        vpReading = findViewById(R.id.vp_reading);
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        pbProgress = findViewById(R.id.pb_progress);
        rlRank = findViewById(R.id.rl_rank);
        ivRankBg = findViewById(R.id.iv_rank_bg);
        tvRank = findViewById(R.id.tv_rank);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HXSound.sound().load(R.raw.ef_button).play(WelcomeTestActivity.this);
                finish();
            }
        });
        EventBus.getDefault().register(this);

        //传递数据
        testQuestionBean = (TestQuestionBean) getIntent().getExtras().getSerializable("QUESTIONBEAN");

        if(testQuestionBean == null){
            return;
        }
        List<QuestionsBean> questionsBeanList = testQuestionBean.getList();
        if(questionsBeanList != null){

            for(int i = 0; i< questionsBeanList.size(); i++){
                //数据
                QuestionsBean questionsBean = questionsBeanList.get(i);
                fragments.add(WelcomeTestFragment.newInstance(questionsBean,i));
            }

            // The percent uses integer division, so with 3 questions page 1 shows (0+1)*100/3 =
            // 33, and only the last page reaches 100.
            pbProgress.setProgress((nowPageIndex+1) * 100 / fragments.size());
            viewPageAdapter = new ViewPageAdapter(getSupportFragmentManager(), fragments);
            vpReading.setIsScanScroll(false);
            vpReading.setAdapter(viewPageAdapter);
            // The true argument draws pages in reverse order, which lets the depth transformer
            // stack the outgoing page over the incoming one.
            vpReading.setPageTransformer(true, new DepthPageTransformer());
            // onPageSelected sets the title and the last-page flag from the second page on; the
            // first page's are set here (a one-question test starts on its last page).
            tvTitle.setText(questionsBeanList.get(0).getTitle());
            isLastPage = fragments.size() == 1;
        }
    }

    @Override
    public void initData() {

        vpReading.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // On the last page there is no next page, so a drag there keeps the offset at 0
                // pixels; that combination is taken as a swipe past the end.
                if (isLastPage && isDragPage && positionOffsetPixels == 0 && canJumpPage) {
                    canJumpPage = false;
                    finishTest();
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Both flags and the index are recomputed from the position on every selection,
                // whether it came from a drag or from arrowScroll.
                isLastPage = position == fragments.size() - 1;
                isFirstPage = position == 0;
                nowPageIndex = position;
                pbProgress.setProgress((nowPageIndex+1) * 100 / fragments.size());
                List<QuestionsBean> questionsBeanList = testQuestionBean.getList();
                if(questionsBeanList!=null){
                    tvTitle.setText(questionsBeanList.get(nowPageIndex).getTitle() );
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // This is true only while the user's finger moves the pager.
                isDragPage = state == ViewPager.SCROLL_STATE_DRAGGING;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the delayed page advance from showRankAnim still pending on the shared main
        // handler; other components' posts stay.
        ThreadUtils.getMainHandler().removeCallbacks(nextPageTask);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {

        // The action is matched case-insensitively against fixed strings; other actions are
        // ignored.
        if (event.getAction().equalsIgnoreCase("评测答题成功")) {

            int score = 0;
            Object objBean = event.getObject();
            // A scored recording supplies both the score and a suggested rank; any other event
            // takes its score from the event index and passes an empty rank, which showRankAnim
            // turns into 100.
            if (objBean != null && objBean instanceof TestAudioScoreBean) {
                //录音评测后返回的数据
                TestAudioScoreBean testAudioScoreBean = (TestAudioScoreBean) objBean;
                //分数
                score = testAudioScoreBean.getScore();

                showRankAnim(testAudioScoreBean.getSugRank());

            } else {
                score = event.getIndex();
                showRankAnim("");
            }
            //总分累加
            totalScore += score;
        }else if(event.getAction().equalsIgnoreCase("评测完成")){

            // Posted by the result screen's start button, so this test screen stays beneath the
            // result screen until the user leaves it.
            finish();
        }
    }

    private void showRankAnim(String rank){
        // An empty rank counts as a full mark. For example, a missing rank shows "100" and plays
        // the top sound.
        if (TextUtils.isEmpty(rank)) {
            rank = "100";
        }
        Integer rankI = Integer.valueOf(rank);
        // The bands are 90 and above, 60–89, 10–59 and below 10. For example, a rank of 75 plays
        // dub_score_b.
        if(rankI >= 90){
            HXSound.sound().load(R.raw.dub_score_a).play(this);
        }else if(rankI < 90 && rankI >= 60){
            HXSound.sound().load(R.raw.dub_score_b).play(this);
        }else if(rankI < 60 && rankI >= 10){
            HXSound.sound().load(R.raw.dub_score_c).play(this);
        }else if(rankI < 10){
            HXSound.sound().load(R.raw.dub_score_d).play(this);
        }
        //根据设备类型调整大小
        if(DeviceUtils.isTablet()){
            // Tablets get a 400 dp badge with a 240 dp text area padded 60 dp at the bottom;
            // phones get 200 dp and 120 dp.
            ViewGroup.LayoutParams layoutParams = rlRank.getLayoutParams();
            layoutParams.height = SizeUtils.dp2px(400);
            layoutParams.width = SizeUtils.dp2px(400);
            rlRank.setLayoutParams(layoutParams);
            tvRank.setHeight(SizeUtils.dp2px(240));
            tvRank.setPadding(0,0,0,SizeUtils.dp2px(60));
        }else{
            ViewGroup.LayoutParams layoutParams = rlRank.getLayoutParams();
            layoutParams.height = SizeUtils.dp2px(200);
            layoutParams.width = SizeUtils.dp2px(200);
            rlRank.setLayoutParams(layoutParams);
            tvRank.setHeight(SizeUtils.dp2px(120));
        }

        rlRank.setVisibility(View.VISIBLE);
        // Each call builds a new animated PNG drawable from the asset and starts it on the badge
        // image.
        AssetStreamLoader loader = new AssetStreamLoader(this, "panda_zan.png");
        APNGDrawable apngDrawable = new APNGDrawable(loader);
        ivRankBg.setImageDrawable(apngDrawable);
        apngDrawable.start();

        tvRank.setText(rank);
        // The set's 1500 ms duration applies to its child animations and overrides the 250 ms each
        // text animator sets. Fade-in starts after a 1000 ms delay, and fade-out follows it.
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.setDuration(1500);
        mAnimatorSet.play(fadeInText()).after(1000).before(fadeOutText());
        mAnimatorSet.start();

        // The task is kept in a field so onDestroy can remove it. Each call overwrites the field,
        // so only the latest pending task is removed there. The isFinishing check skips the page
        // change once the activity is closing.
        ThreadUtils.runOnUiThreadDelayed(nextPageTask = new Runnable() {
            @Override
            public void run() {
                if(!isFinishing()){
                    rlRank.setVisibility(View.GONE);
                    if (isLastPage) {
                        finishTest();
                    } else {
                        // This moves one page forward, which calls onPageSelected and updates the
                        // title, progress and last-page flag.
                        vpReading.arrowScroll(View.FOCUS_FORWARD);
                    }
                }
            }
        }, 2000);
    }

    /**
     * The accumulated total goes out under "SCORE", the key the result screen reads; this activity
     * is not finished here.
     */
    private void finishTest(){
        Bundle bundle = new Bundle();
        bundle.putInt("SCORE",totalScore);
        startBaseActivity(WelcomeTestResultActivity.class,bundle);
    }
    /**
     * 向上移动的文字动画
     */
    public ObjectAnimator fadeInText() {
        // Moves the text up 5 px to rest. The alpha formula divides the 5..0 offset by 250, so
        // opacity only goes from 0.98 to 1.0.
        ObjectAnimator animator = ObjectAnimator.ofFloat(tvRank, "translationY", 5, 0);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    //根据其值，改变View的透明度
                    float currentValue = (float) animation.getAnimatedValue();
                    tvRank.setAlpha(1 - currentValue / 250);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return animator;
    }

    /**
     * 向下移动的文字动画
     */
    public ObjectAnimator fadeOutText() {
        // The reverse of fadeInText: the text moves 0 to 5 px down and its opacity drops from 1.0
        // to 0.98.
        ObjectAnimator animator = ObjectAnimator.ofFloat(tvRank, "translationY", 0, 5);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    //根据其值，改变View的透明度
                    float currentValue = (float) animation.getAnimatedValue();
                    tvRank.setAlpha(1 - currentValue / 250);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return animator;
    }
}
