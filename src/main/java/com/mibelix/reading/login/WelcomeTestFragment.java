/*
 * Shows one test question and posts its result on the EventBus. The arguments carry a
 * QuestionsBean whose type selects one of four layouts: single choice, matching, spoken expression
 * or multiple choice. initView fills the selected layout from the bean's answer list. Each answer
 * arrives as a generic object and is turned into a bean by a JSON round trip. onClick stops any
 * playing audio, then routes the tap to a choice handler, the question-audio player or the
 * recording controls. A spoken answer passes through startRecord, stopRecord and endRecord to the
 * oral evaluation SDK, whose final callback hands the rank to showRankAnim on the main thread. The
 * hasScored flag is shared by all question types and changes what later completions post.
 */
package com.mibelix.reading.login;

import android.Manifest;
import android.animation.AnimatorSet;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.mibelix.reading.R;
import com.mibelix.reading.base.LazyFragment;
import com.mibelix.reading.eventbus.MessageEvent;
import com.mibelix.reading.model.ChoiceAnswersBean;
import com.mibelix.reading.model.MatchingAnswerBean;
import com.mibelix.reading.model.QuestionsBean;
import com.mibelix.reading.model.TestAudioScoreBean;
import com.mibelix.reading.utils.Constants;
import com.mibelix.reading.utils.GlideUtils;
import com.mibelix.reading.utils.PlayUtil;
import com.mibelix.reading.utils.StringUtils;
import com.mibelix.reading.widget.CirclePercentView;
import com.mibelix.reading.widget.LoadMyDialog;
import com.mibelix.reading.widget.MatchingView;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.VibrateUtils;
import com.github.penfeizhou.animation.apng.APNGDrawable;
import com.github.penfeizhou.animation.loader.AssetStreamLoader;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.huhx0015.hxaudio.audio.HXMusic;
import com.huhx0015.hxaudio.audio.HXSound;
import com.ideal.library.utils.ToastUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.orhanobut.logger.Logger;
import com.tencent.taisdk.TAIError;
import com.tencent.taisdk.TAIOralEvaluation;
import com.tencent.taisdk.TAIOralEvaluationData;
import com.tencent.taisdk.TAIOralEvaluationListener;
import com.tencent.taisdk.TAIOralEvaluationParam;
import com.tencent.taisdk.TAIOralEvaluationRet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * Overrides LazyFragment's setContentView, initView, onUserVisible and onUserInvisible hooks. As
 * the View.OnClickListener, it receives every tap that initView registers.
 */
public class WelcomeTestFragment extends LazyFragment implements View.OnClickListener {
    /**
     * Values compared against questionsBean.getType() to choose the layout in initView and the
     * first audio in onUserVisible. Any other value leaves every layout with the visibility it has
     * in the inflated resource and plays nothing.
     */
    private static final int QUESTION_TYPE_JUDGE = 1;
    private static final int QUESTION_TYPE_MATCHING = 2;
    private static final int QUESTION_TYPE_EXPRESSION = 3;
    private static final int QUESTION_TYPE_MULTI_CHOICE = 4;

    /**
     * Multiple-choice layout: six answer text views. initView shows vInfoGetTestAnswer2 only when
     * there are four or more answers, so answers 4 to 6 belong to it.
     */
    private View vInfoGetTest;
    private LinearLayout vInfoGetTestLaba;
    private ImageView ivInfoGetTestLaba;
    private TextView tvInfoGetTestTitle;
    private LinearLayout vInfoGetTestAnswer1;
    private TextView tvInfoGetTestAnswer1;
    private TextView tvInfoGetTestAnswer2;
    private TextView tvInfoGetTestAnswer3;
    private LinearLayout vInfoGetTestAnswer2;
    private TextView tvInfoGetTestAnswer4;
    private TextView tvInfoGetTestAnswer5;
    private TextView tvInfoGetTestAnswer6;


    /**
     * Single-choice layout: up to four answer text views. Each visible one is tagged with its
     * ChoiceAnswersBean, which clickSingleChoiceAnswer reads back.
     */
    private View vJudgeTest;
    private RoundedImageView ivJudgeTest;
    private LinearLayout vJudgeTestAnswer;
    private LinearLayout vJudgeTestLaba;
    private ImageView ivJudgeTestLaba;
    private TextView tvJudgeTestTitle;
    private TextView tvJudgeTestAnswer1;
    private TextView tvJudgeTestAnswer2;
    private TextView tvJudgeTestAnswer3;
    private TextView tvJudgeTestAnswer4;

    /**
     * Spoken-expression layout: title, picture and speaker icon. Its answer list only supplies the
     * reference text for the recording.
     */
    private View vExpressionTest;
    private RoundedImageView ivExpressionTest;
    private LinearLayout vExpressionTestAnswer;
    private LinearLayout vExpressionTestLaba;
    private ImageView ivExpressionTestLaba;
    private TextView tvExpressionTestTitle;

    /**
     * Recording controls. ivRecordStart starts a recording. cvPercent is the countdown circle; its
     * finish or a tap on it stops the recording. llRecordEnd holds replay and re-record and
     * appears after a result.
     */
    private RelativeLayout rlRecordStart;
    private ImageView ivRecordStart;
    private CirclePercentView cvPercent;
    private ImageView ivTapImg;
    private LinearLayout llRecordEnd, llRecordAgain, llListenAgain;
    private TextView tvEndTip;
    private RelativeLayout rlRank;
    private ImageView ivRankBg;
    private TextView tvRank;

    /**
     * True from startRecord until stopRecord. A record tap while this is true stops the recording
     * instead of starting another.
     */
    private boolean isRecording = false;
    private QuestionsBean questionsBean;
    /**
     * Animation loaded from laba.png and shared by every question-audio icon. It runs while
     * question audio plays. It stays null when no question bean was passed.
     */
    private APNGDrawable apngDrawable;
    /**
     * Scoring progress dialog created by endRecord. The final evaluation callback dismisses it.
     */
    private LoadMyDialog loadMyDialog;
    /**
     * Reference text for the spoken answer, taken from the first answer of an expression question.
     * It stays null when there is no answer or the parse fails.
     */
    private String recordText;
    /**
     * The last evaluation that passed the session check in onFinalEvaluationData. listenRecord
     * replays its audioUrl.
     */
    private TAIOralEvaluationRet recordResult;
    /**
     * Wrong taps on this question's choice answers. It is copied to the bean with setWrong_times
     * when the question is completed. Matching questions use the count that MatchingView reports
     * instead.
     */
    private int wrongTimes;  //错误次数
    /**
     * Set by the first result posted; later choice taps post nothing, later matching completions
     * post 0 and later recordings repeat the bean.
     */
    private boolean hasScored;
    /**
     * The last computed result. It is 2 for a question finished without a wrong tap, or for a
     * spoken rank of 60 or more, and 0 otherwise.
     */
    private int score;
    /**
     * Reset by startRecord and set by showRankAnim. endRecord builds the scoring dialog only while
     * this is false.
     */
    private boolean isEndRecord;
    private AnimatorSet mAnimatorSet;
    /**
     * Position read from the arguments next to the bean.
     */
    private int index;

    //客观题
    private int multiRightAnswerTimes = 0;  //多选题答对多少个选项了
    private int multiRightAnswerCount = 0;  //多选题总共有多少个正确的选项

    //匹配题
    private MatchingView vMatchQuestion;
    private LinearLayout vMatchTest;
    private LinearLayout vMatchTestLaba;
    private ImageView ivMatchTestLaba;
    private TextView tvMatchTestTitle;
    private ImageView ivFinger;

    private RoundedImageView ivMatching1;
    private RoundedImageView ivMatching2;
    private RoundedImageView ivMatching3;
    private RoundedImageView ivMatching4;

    private TextView tvMatchingAnswer1;
    private TextView tvMatchingAnswer2;
    private TextView tvMatchingAnswer3;
    private TextView tvMatchingAnswer4;

    public WelcomeTestFragment() {

    }

    /**
     * Both values go into the argument bundle under the keys that initView reads back.
     * QuestionsBean must be Serializable for putSerializable.
     */
    public static WelcomeTestFragment newInstance(QuestionsBean questionsBean, int position) {
        Bundle args = new Bundle();
        args.putSerializable("QUESTIONBEAN", questionsBean);
        args.putInt(Constants.POSITION, position);

        WelcomeTestFragment fragment = new WelcomeTestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Layout inflated for this page. It holds all four question layouts, and initView shows one of
     * them.
     */
    @Override
    protected int setContentView() {
        return R.layout.fragment_welcome_test;
    }

    /**
     * Looks up every view and registers clicks first, then reads the arguments. With a null bean
     * it returns before loading the speaker animation or filling any layout.
     */
    @Override
    protected void initView(View view) {
        vInfoGetTest = view.findViewById(R.id.v_info_get_test);
        vInfoGetTestLaba = view.findViewById(R.id.v_info_get_test_laba);
        ivInfoGetTestLaba = view.findViewById(R.id.iv_info_get_test_laba);
        tvInfoGetTestTitle = view.findViewById(R.id.tv_info_get_test_title);
        vInfoGetTestAnswer1 = view.findViewById(R.id.v_info_get_test_answer1);
        tvInfoGetTestAnswer1 = view.findViewById(R.id.tv_info_get_test_answer1);
        tvInfoGetTestAnswer2 = view.findViewById(R.id.tv_info_get_test_answer2);
        tvInfoGetTestAnswer3 = view.findViewById(R.id.tv_info_get_test_answer3);
        vInfoGetTestAnswer2  = view.findViewById(R.id.v_info_get_test_answer2);
        tvInfoGetTestAnswer4 = view.findViewById(R.id.tv_info_get_test_answer4);
        tvInfoGetTestAnswer5 = view.findViewById(R.id.tv_info_get_test_answer5);
        tvInfoGetTestAnswer6 = view.findViewById(R.id.tv_info_get_test_answer6);

        vJudgeTest = view.findViewById(R.id.v_judge_test);
        ivJudgeTest = view.findViewById(R.id.iv_judge_test);
        vJudgeTestAnswer = view.findViewById(R.id.v_judge_test_answer);
        vJudgeTestLaba = view.findViewById(R.id.v_judge_test_laba);
        ivJudgeTestLaba = view.findViewById(R.id.iv_judge_test_laba);
        tvJudgeTestTitle = view.findViewById(R.id.tv_judge_test_title);
        tvJudgeTestAnswer1 = view.findViewById(R.id.tv_judge_test_answer1);
        tvJudgeTestAnswer2 = view.findViewById(R.id.tv_judge_test_answer2);
        tvJudgeTestAnswer3 = view.findViewById(R.id.tv_judge_test_answer3);
        tvJudgeTestAnswer4 = view.findViewById(R.id.tv_judge_test_answer4);

        vExpressionTest = view.findViewById(R.id.v_expression_test);
        ivExpressionTest = view.findViewById(R.id.iv_expression_test);
        vExpressionTestAnswer = view.findViewById(R.id.v_expression_test_answer);
        vExpressionTestLaba = view.findViewById(R.id.v_expression_test_laba);
        ivExpressionTestLaba = view.findViewById(R.id.iv_expression_test_laba);
        tvExpressionTestTitle = view.findViewById(R.id.tv_expression_test_title);

        rlRecordStart = view.findViewById(R.id.rl_record_start);
        ivRecordStart = view.findViewById(R.id.iv_record_start);
        cvPercent = view.findViewById(R.id.cv_percent);
        ivTapImg = view.findViewById(R.id.iv_tap_img);
        llRecordEnd = view.findViewById(R.id.ll_record_end);
        llRecordAgain = view.findViewById(R.id.ll_record_again);
        llListenAgain = view.findViewById(R.id.ll_listen_again);
        tvEndTip = view.findViewById(R.id.tv_end_tip);
        rlRank = view.findViewById(R.id.rl_rank);
        ivRankBg = view.findViewById(R.id.iv_rank_bg);
        tvRank = view.findViewById(R.id.tv_rank);

        vMatchTest = view.findViewById(R.id.v_match_test);
        vMatchTestLaba = view.findViewById(R.id.v_match_test_laba);
        ivMatchTestLaba = view.findViewById(R.id.iv_match_test_laba);
        tvMatchTestTitle = view.findViewById(R.id.tv_match_test_title);
        vMatchQuestion = view.findViewById(R.id.v_match_question);
        ivMatching1 = view.findViewById(R.id.iv_matching1);
        ivMatching2 = view.findViewById(R.id.iv_matching2);
        ivMatching3 = view.findViewById(R.id.iv_matching3);
        ivMatching4 = view.findViewById(R.id.iv_matching4);
        tvMatchingAnswer1 = view.findViewById(R.id.tv_matching_answer1);
        tvMatchingAnswer2 = view.findViewById(R.id.tv_matching_answer2);
        tvMatchingAnswer3 = view.findViewById(R.id.tv_matching_answer3);
        tvMatchingAnswer4 = view.findViewById(R.id.tv_matching_answer4);
        ivFinger = view.findViewById(R.id.iv_finger);

        vInfoGetTestLaba.setOnClickListener(this);
        tvInfoGetTestAnswer1.setOnClickListener(this);
        tvInfoGetTestAnswer2.setOnClickListener(this);
        tvInfoGetTestAnswer3.setOnClickListener(this);
        tvInfoGetTestAnswer4.setOnClickListener(this);
        tvInfoGetTestAnswer5.setOnClickListener(this);
        tvInfoGetTestAnswer6.setOnClickListener(this);

        vJudgeTestLaba.setOnClickListener(this);
        tvJudgeTestAnswer1.setOnClickListener(this);
        tvJudgeTestAnswer2.setOnClickListener(this);
        tvJudgeTestAnswer3.setOnClickListener(this);
        tvJudgeTestAnswer4.setOnClickListener(this);

        vExpressionTestLaba.setOnClickListener(this);
        vMatchTestLaba.setOnClickListener(this);
        llRecordAgain.setOnClickListener(this);
        llListenAgain.setOnClickListener(this);
        ivRecordStart.setOnClickListener(this);
        cvPercent.setOnClickListener(this);

        // Precondition: the fragment comes from newInstance. Otherwise getArguments returns null
        // and these reads throw.
        questionsBean = (QuestionsBean) getArguments().getSerializable("QUESTIONBEAN");
        index = getArguments().getInt(Constants.POSITION);

        if (questionsBean == null) {
            return;
        }

        // Loaded once per view. playQuestionAudio puts this same drawable on whichever speaker
        // icon it is given.
        AssetStreamLoader assetStreamLoader = new AssetStreamLoader(getActivity(), "laba.png");
        apngDrawable = new APNGDrawable(assetStreamLoader);

        if (questionsBean.getType() == QUESTION_TYPE_JUDGE) {
            vInfoGetTest.setVisibility(View.GONE);
            vJudgeTest.setVisibility(View.VISIBLE);
            vExpressionTest.setVisibility(View.GONE);
            vMatchTest.setVisibility(View.GONE);

            tvJudgeTestTitle.setText(questionsBean.getText());
            GlideUtils.load(ivJudgeTest, questionsBean.getImg());

            List<Object> answers = questionsBean.getAnswers();

            // All four answer views are hidden first, so only as many are shown as there are
            // answers.
            tvJudgeTestAnswer1.setVisibility(View.GONE);
            tvJudgeTestAnswer2.setVisibility(View.GONE);
            tvJudgeTestAnswer3.setVisibility(View.GONE);
            tvJudgeTestAnswer4.setVisibility(View.GONE);

            // One branch per answer count. With more than four answers only the first four are
            // used, so six answers fill views 1 to 4 and answers 5 and 6 are dropped.
            if (answers != null && answers.size() > 0) {
                int answerQuantity = answers.size();

                if (answerQuantity == 1) {
                    tvJudgeTestAnswer1.setVisibility(View.VISIBLE);

                    // Converts the element, whatever its runtime type, by writing it out as JSON
                    // and parsing it back as ChoiceAnswersBean. The tag keeps the bean so a tap
                    // can check is_right_answer.
                    ChoiceAnswersBean choiceAnswersBean = JSON.parseObject(JSON.toJSONString(answers.get(0)))
                            .toJavaObject(ChoiceAnswersBean.class);
                    tvJudgeTestAnswer1.setText(choiceAnswersBean.getText());
                    tvJudgeTestAnswer1.setTag(choiceAnswersBean);
                } else if (answerQuantity == 2) {
                    tvJudgeTestAnswer1.setVisibility(View.VISIBLE);
                    tvJudgeTestAnswer2.setVisibility(View.VISIBLE);

                    ChoiceAnswersBean choiceAnswersBean = JSON.parseObject(JSON.toJSONString(answers.get(0)))
                            .toJavaObject(ChoiceAnswersBean.class);
                    tvJudgeTestAnswer1.setText(choiceAnswersBean.getText());
                    tvJudgeTestAnswer1.setTag(choiceAnswersBean);

                    ChoiceAnswersBean choiceAnswersBean2 = JSON.parseObject(JSON.toJSONString(answers.get(1)))
                            .toJavaObject(ChoiceAnswersBean.class);
                    tvJudgeTestAnswer2.setText(choiceAnswersBean2.getText());
                    tvJudgeTestAnswer2.setTag(choiceAnswersBean2);
                } else if (answerQuantity == 3) {
                    tvJudgeTestAnswer1.setVisibility(View.VISIBLE);
                    tvJudgeTestAnswer2.setVisibility(View.VISIBLE);
                    tvJudgeTestAnswer3.setVisibility(View.VISIBLE);

                    ChoiceAnswersBean choiceAnswersBean = JSON.parseObject(JSON.toJSONString(answers.get(0)))
                            .toJavaObject(ChoiceAnswersBean.class);
                    tvJudgeTestAnswer1.setText(choiceAnswersBean.getText());
                    tvJudgeTestAnswer1.setTag(choiceAnswersBean);

                    ChoiceAnswersBean choiceAnswersBean2 = JSON.parseObject(JSON.toJSONString(answers.get(1)))
                            .toJavaObject(ChoiceAnswersBean.class);
                    tvJudgeTestAnswer2.setText(choiceAnswersBean2.getText());
                    tvJudgeTestAnswer2.setTag(choiceAnswersBean2);

                    ChoiceAnswersBean choiceAnswersBean3 = JSON.parseObject(JSON.toJSONString(answers.get(2)))
                            .toJavaObject(ChoiceAnswersBean.class);
                    tvJudgeTestAnswer3.setText(choiceAnswersBean3.getText());
                    tvJudgeTestAnswer3.setTag(choiceAnswersBean3);
                } else {
                    tvJudgeTestAnswer1.setVisibility(View.VISIBLE);
                    tvJudgeTestAnswer2.setVisibility(View.VISIBLE);
                    tvJudgeTestAnswer3.setVisibility(View.VISIBLE);
                    tvJudgeTestAnswer4.setVisibility(View.VISIBLE);

                    ChoiceAnswersBean choiceAnswersBean = JSON.parseObject(JSON.toJSONString(answers.get(0)))
                            .toJavaObject(ChoiceAnswersBean.class);
                    tvJudgeTestAnswer1.setText(choiceAnswersBean.getText());
                    tvJudgeTestAnswer1.setTag(choiceAnswersBean);

                    ChoiceAnswersBean choiceAnswersBean2 = JSON.parseObject(JSON.toJSONString(answers.get(1)))
                            .toJavaObject(ChoiceAnswersBean.class);
                    tvJudgeTestAnswer2.setText(choiceAnswersBean2.getText());
                    tvJudgeTestAnswer2.setTag(choiceAnswersBean2);

                    ChoiceAnswersBean choiceAnswersBean3 = JSON.parseObject(JSON.toJSONString(answers.get(2)))
                            .toJavaObject(ChoiceAnswersBean.class);
                    tvJudgeTestAnswer3.setText(choiceAnswersBean3.getText());
                    tvJudgeTestAnswer3.setTag(choiceAnswersBean3);

                    ChoiceAnswersBean choiceAnswersBean4 = JSON.parseObject(JSON.toJSONString(answers.get(3)))
                            .toJavaObject(ChoiceAnswersBean.class);
                    tvJudgeTestAnswer4.setText(choiceAnswersBean4.getText());
                    tvJudgeTestAnswer4.setTag(choiceAnswersBean4);
                }
            }
        } else if (questionsBean.getType() == QUESTION_TYPE_MATCHING) {
            vInfoGetTest.setVisibility(View.GONE);
            vJudgeTest.setVisibility(View.GONE);
            vExpressionTest.setVisibility(View.GONE);
            vMatchTest.setVisibility(View.VISIBLE);

            List<Object> answers = questionsBean.getAnswers();

            // Every image and text slot is hidden first. Each branch below reveals one pair per
            // answer, up to four.
            ivMatching1.setVisibility(View.GONE);
            ivMatching2.setVisibility(View.GONE);
            ivMatching3.setVisibility(View.GONE);
            ivMatching4.setVisibility(View.GONE);

            tvMatchingAnswer1.setVisibility(View.GONE);
            tvMatchingAnswer2.setVisibility(View.GONE);
            tvMatchingAnswer3.setVisibility(View.GONE);
            tvMatchingAnswer4.setVisibility(View.GONE);

            tvMatchTestTitle.setText(questionsBean.getText());

            // matchingAnswerBeans and views are filled in the same order, so index i pairs an
            // answer bean with its image view. viewAnswer gets the text views in display order.
            ArrayList<MatchingAnswerBean> matchingAnswerBeans = new ArrayList<>();
            ArrayList<View> views = new ArrayList<>();
            ArrayList<View> viewAnswer = new ArrayList<>();

            if (answers != null && answers.size() > 0) {
                // Answer texts are collected separately so they can be shuffled apart from the
                // images.
                ArrayList<String> answerLists = new ArrayList<>();
                int answerQuantity = answers.size();

                if (answerQuantity == 1) {
                    ivMatching1.setVisibility(View.VISIBLE);
                    tvMatchingAnswer1.setVisibility(View.VISIBLE);

                    MatchingAnswerBean matchingAnswerBean = JSON.parseObject(JSON.toJSONString(answers.get(0)))
                            .toJavaObject(MatchingAnswerBean.class);
                    GlideUtils.load(ivMatching1, matchingAnswerBean.getImg());
                    answerLists.add(matchingAnswerBean.getText());
                    matchingAnswerBeans.add(matchingAnswerBean);
                    views.add(ivMatching1);
                } else if (answerQuantity == 2) {
                    ivMatching1.setVisibility(View.VISIBLE);
                    tvMatchingAnswer1.setVisibility(View.VISIBLE);

                    ivMatching2.setVisibility(View.VISIBLE);
                    tvMatchingAnswer2.setVisibility(View.VISIBLE);

                    MatchingAnswerBean matchingAnswerBean = JSON.parseObject(JSON.toJSONString(answers.get(0)))
                            .toJavaObject(MatchingAnswerBean.class);
                    GlideUtils.load(ivMatching1, matchingAnswerBean.getImg());
                    answerLists.add(matchingAnswerBean.getText());

                    MatchingAnswerBean matchingAnswerBean2 = JSON.parseObject(JSON.toJSONString(answers.get(1)))
                            .toJavaObject(MatchingAnswerBean.class);
                    GlideUtils.load(ivMatching2, matchingAnswerBean2.getImg());
                    answerLists.add(matchingAnswerBean2.getText());

                    matchingAnswerBeans.add(matchingAnswerBean);
                    matchingAnswerBeans.add(matchingAnswerBean2);

                    views.add(ivMatching1);
                    views.add(ivMatching2);
                } else if (answerQuantity == 3) {
                    ivMatching1.setVisibility(View.VISIBLE);
                    tvMatchingAnswer1.setVisibility(View.VISIBLE);

                    ivMatching2.setVisibility(View.VISIBLE);
                    tvMatchingAnswer2.setVisibility(View.VISIBLE);

                    ivMatching3.setVisibility(View.VISIBLE);
                    tvMatchingAnswer3.setVisibility(View.VISIBLE);

                    MatchingAnswerBean matchingAnswerBean = JSON.parseObject(JSON.toJSONString(answers.get(0)))
                            .toJavaObject(MatchingAnswerBean.class);
                    GlideUtils.load(ivMatching1, matchingAnswerBean.getImg());
                    answerLists.add(matchingAnswerBean.getText());

                    MatchingAnswerBean matchingAnswerBean2 = JSON.parseObject(JSON.toJSONString(answers.get(1)))
                            .toJavaObject(MatchingAnswerBean.class);
                    GlideUtils.load(ivMatching2, matchingAnswerBean2.getImg());
                    answerLists.add(matchingAnswerBean2.getText());

                    MatchingAnswerBean matchingAnswerBean3 = JSON.parseObject(JSON.toJSONString(answers.get(2)))
                            .toJavaObject(MatchingAnswerBean.class);
                    GlideUtils.load(ivMatching3, matchingAnswerBean3.getImg());
                    answerLists.add(matchingAnswerBean3.getText());

                    matchingAnswerBeans.add(matchingAnswerBean);
                    matchingAnswerBeans.add(matchingAnswerBean2);
                    matchingAnswerBeans.add(matchingAnswerBean3);

                    views.add(ivMatching1);
                    views.add(ivMatching2);
                    views.add(ivMatching3);
                } else {
                    ivMatching1.setVisibility(View.VISIBLE);
                    tvMatchingAnswer1.setVisibility(View.VISIBLE);

                    ivMatching2.setVisibility(View.VISIBLE);
                    tvMatchingAnswer2.setVisibility(View.VISIBLE);

                    ivMatching3.setVisibility(View.VISIBLE);
                    tvMatchingAnswer3.setVisibility(View.VISIBLE);

                    ivMatching4.setVisibility(View.VISIBLE);
                    tvMatchingAnswer4.setVisibility(View.VISIBLE);

                    MatchingAnswerBean matchingAnswerBean = JSON.parseObject(JSON.toJSONString(answers.get(0)))
                            .toJavaObject(MatchingAnswerBean.class);
                    GlideUtils.load(ivMatching1, matchingAnswerBean.getImg());
                    tvMatchingAnswer1.setText(matchingAnswerBean.getText());
                    answerLists.add(matchingAnswerBean.getText());

                    MatchingAnswerBean matchingAnswerBean2 = JSON.parseObject(JSON.toJSONString(answers.get(1)))
                            .toJavaObject(MatchingAnswerBean.class);
                    GlideUtils.load(ivMatching2, matchingAnswerBean2.getImg());
                    answerLists.add(matchingAnswerBean2.getText());

                    MatchingAnswerBean matchingAnswerBean3 = JSON.parseObject(JSON.toJSONString(answers.get(2)))
                            .toJavaObject(MatchingAnswerBean.class);
                    GlideUtils.load(ivMatching3, matchingAnswerBean3.getImg());
                    answerLists.add(matchingAnswerBean3.getText());

                    MatchingAnswerBean matchingAnswerBean4 = JSON.parseObject(JSON.toJSONString(answers.get(3)))
                            .toJavaObject(MatchingAnswerBean.class);
                    GlideUtils.load(ivMatching4, matchingAnswerBean4.getImg());
                    answerLists.add(matchingAnswerBean4.getText());

                    matchingAnswerBeans.add(matchingAnswerBean);
                    matchingAnswerBeans.add(matchingAnswerBean2);
                    matchingAnswerBeans.add(matchingAnswerBean3);
                    matchingAnswerBeans.add(matchingAnswerBean4);

                    views.add(ivMatching1);
                    views.add(ivMatching2);
                    views.add(ivMatching3);
                    views.add(ivMatching4);
                }

                // Only the texts move. With images A, B, C and texts a, b, c, the text row may
                // read c, a, b while the images keep their order, and matchingAnswerBeans still
                // records the real pairs.
                Collections.shuffle(answerLists);

                // Equals the number of answers used above, at most four, so each text view gets
                // one shuffled text.
                int size = answerLists.size();

                if (size == 1) {
                    tvMatchingAnswer1.setText(answerLists.get(0));
                    viewAnswer.add(tvMatchingAnswer1);
                } else if (size == 2) {
                    tvMatchingAnswer1.setText(answerLists.get(0));
                    viewAnswer.add(tvMatchingAnswer1);
                    tvMatchingAnswer2.setText(answerLists.get(1));
                    viewAnswer.add(tvMatchingAnswer2);
                } else if (size == 3) {
                    tvMatchingAnswer1.setText(answerLists.get(0));
                    viewAnswer.add(tvMatchingAnswer1);
                    tvMatchingAnswer2.setText(answerLists.get(1));
                    viewAnswer.add(tvMatchingAnswer2);
                    tvMatchingAnswer3.setText(answerLists.get(2));
                    viewAnswer.add(tvMatchingAnswer3);
                } else {
                    tvMatchingAnswer1.setText(answerLists.get(0));
                    viewAnswer.add(tvMatchingAnswer1);
                    tvMatchingAnswer2.setText(answerLists.get(1));
                    viewAnswer.add(tvMatchingAnswer2);
                    tvMatchingAnswer3.setText(answerLists.get(2));
                    viewAnswer.add(tvMatchingAnswer3);
                    tvMatchingAnswer4.setText(answerLists.get(3));
                    viewAnswer.add(tvMatchingAnswer4);
                }

                // Backgrounds MatchingView applies to an answer text that is paired right, paired
                // wrong or not yet paired.
                vMatchQuestion.setRightAnswerBackgroundResId(R.drawable.answer_welcome_matching_right_bg);
                vMatchQuestion.setWrongAnswerBackgroundResId(R.drawable.answer_welcome_matching_wrong_bg);
                vMatchQuestion.setAnswerNormalBackgroundResId(R.drawable.answer_welcome_normal_bg);
                // The wrongTimes parameter here is MatchingView's count and hides the fragment
                // field of the same name.
                vMatchQuestion.setOnAnswerDoneListener(new MatchingView.OnAnswerDoneListener() {
                    @Override
                    public void answerDone(int wrongTimes) {
                        // For example, all pairs right on the first try gives 0 wrong times and a
                        // score of 2; one wrong pairing gives 0.
                        if (wrongTimes == 0) {
                            score = 2;
                        } else {
                            score = 0;
                        }

                        questionsBean.setWrong_times(wrongTimes);

                        if (hasScored) {
                            EventBus.getDefault().post(new MessageEvent("评测答题成功", 0));
                        } else {
                            hasScored = true;
                            EventBus.getDefault().post(new MessageEvent("评测答题成功", score));
                        }
                    }
                });
                // Called after the listener is set, so completion events from the view have a
                // receiver.
                vMatchQuestion.setData(matchingAnswerBeans, views, viewAnswer, ivFinger);
            }
        } else if (questionsBean.getType() == QUESTION_TYPE_EXPRESSION) {
            vInfoGetTest.setVisibility(View.GONE);
            vJudgeTest.setVisibility(View.GONE);
            vExpressionTest.setVisibility(View.VISIBLE);
            vMatchTest.setVisibility(View.GONE);

            tvExpressionTestTitle.setText(questionsBean.getText());
            GlideUtils.load(ivExpressionTest, questionsBean.getImg());

            // Only the first answer matters for this type. A failed conversion is logged and
            // leaves recordText null, so startRecord sends an empty reference text.
            List<Object> answers = questionsBean.getAnswers();

            if (answers != null && answers.size() > 0) {
                try {
                    ChoiceAnswersBean choiceAnswersBean = JSON.parseObject(JSON.toJSONString(answers.get(0)))
                            .toJavaObject(ChoiceAnswersBean.class);
                    if (choiceAnswersBean != null) {
                        recordText = choiceAnswersBean.getText();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Set on the single oral instance each time an expression view is built. Only the
            // final-data callback acts; the others are empty.
            oral.setListener(new TAIOralEvaluationListener() {
                @Override
                public void onEvaluationData(TAIOralEvaluationData data, TAIOralEvaluationRet ret) {
                    //数据回调
                }

                @Override
                public void onEndOfSpeech(boolean result) {
                    //录音结束回调
                }

                @Override
                public void onEvaluationError(TAIOralEvaluationData data, TAIError error) {
                    //错误回调
                }

                @Override
                public void onVolumeChanged(int volume) {
                    //音量反馈回调
                }

                @Override
                public void onFinalEvaluationData(TAIOralEvaluationData data, TAIOralEvaluationRet ret) {
                    // The dismiss is skipped once the activity is gone or finishing, when the
                    // dialog has no window to leave.
                    if (loadMyDialog != null && getActivity() != null && !getActivity().isFinishing()) {
                        loadMyDialog.dismiss();
                    }

                    // Only the final chunk (bEnd) with a non-null result of the recording sent
                    // for scoring is scored and kept for replay. Any other callback, such as the
                    // end of a dropped recording, just closes the dialog.
                    if (data.bEnd && ret != null && TextUtils.equals(ret.sessionId, recordSessionId)) {
                        recordResult = ret;

                        // Accuracy is scaled by completion c through c*(2-c), which is 1 at c=1
                        // and 0.75 at c=0.5. For example, accuracy 80 and completion 0.9 give
                        // 80*0.9*1.1 = 79.2.
                        Double comprehensiveRank = ret.pronAccuracy * ret.pronCompletion * (2 - ret.pronCompletion);
                        // Pattern "0" rounds to a whole number with DecimalFormat's default
                        // half-even mode, so 79.2 gives "79" and 59.5 gives "60".
                        DecimalFormat df = new DecimalFormat("0");
                        String sugRank = df.format(comprehensiveRank);
                        Logger.d(sugRank + "====建议评分=======" + comprehensiveRank);
                        // The Runnable is stored before it is handed to the main thread, so
                        // onDestroy can remove it if it is still queued.
                        ThreadUtils.runOnUiThread(rankTask = new Runnable() {
                            @Override
                            public void run() {
                                showRankAnim(sugRank);
                            }
                        });
                        Logger.d("=====结果======" + ret.audioUrl + "==fen===" + ret.pronAccuracy);
                    }
                }
            });
        } else if (questionsBean.getType() == QUESTION_TYPE_MULTI_CHOICE) {
            // Multiple-choice questions use the six-slot layout.
            vInfoGetTest.setVisibility(View.VISIBLE);
            vJudgeTest.setVisibility(View.GONE);
            vExpressionTest.setVisibility(View.GONE);
            vMatchTest.setVisibility(View.GONE);

            tvInfoGetTestTitle.setText(questionsBean.getText());

            List<Object> answers = questionsBean.getAnswers();

            // INVISIBLE rather than GONE keeps the space of unused slots, so the visible answers
            // stay in fixed positions in both rows.
            vInfoGetTestAnswer1.setVisibility(View.INVISIBLE);
            vInfoGetTestAnswer2.setVisibility(View.INVISIBLE);

            tvInfoGetTestAnswer1.setVisibility(View.INVISIBLE);
            tvInfoGetTestAnswer2.setVisibility(View.INVISIBLE);
            tvInfoGetTestAnswer3.setVisibility(View.INVISIBLE);

            tvInfoGetTestAnswer4.setVisibility(View.INVISIBLE);
            tvInfoGetTestAnswer5.setVisibility(View.INVISIBLE);
            tvInfoGetTestAnswer6.setVisibility(View.INVISIBLE);

            if (answers != null && answers.size() > 0) {
                int answerQuantity = answers.size();

                // Counts right options across every answer in the list, including any beyond the
                // six views. These parsed beans are separate objects from the ones stored as tags.
                // A rebuilt view counts them again from 0.
                multiRightAnswerCount = 0;
                // A missing or zero is_right_answer counts as not right. With no right option the
                // count is 0, and no tap can complete the question because only right taps reach
                // the completion check.
                for (int i = 0; i < answerQuantity; i++) {
                    ChoiceAnswersBean choiceAnswersBean = JSON.parseObject(JSON.toJSONString(answers.get(i)))
                            .toJavaObject(ChoiceAnswersBean.class);

                    if (choiceAnswersBean.getIs_right_answer() == 1) {
                        multiRightAnswerCount++;
                    }
                }

                // One branch per answer count, capped at six views. Up to three answers keep the
                // second row invisible.
                if (answerQuantity == 1) {
                    vInfoGetTestAnswer1.setVisibility(View.VISIBLE);
                    vInfoGetTestAnswer2.setVisibility(View.INVISIBLE);

                    tvInfoGetTestAnswer1.setVisibility(View.VISIBLE);

                    ChoiceAnswersBean choiceAnswersBean = JSON.parseObject(JSON.toJSONString(answers.get(0)))
                            .toJavaObject(ChoiceAnswersBean.class);
                    tvInfoGetTestAnswer1.setText(choiceAnswersBean.getText());
                    tvInfoGetTestAnswer1.setTag(choiceAnswersBean);
                } else if (answerQuantity == 2) {
                    vInfoGetTestAnswer1.setVisibility(View.VISIBLE);
                    vInfoGetTestAnswer2.setVisibility(View.INVISIBLE);

                    tvInfoGetTestAnswer1.setVisibility(View.VISIBLE);
                    tvInfoGetTestAnswer2.setVisibility(View.VISIBLE);

                    ChoiceAnswersBean choiceAnswersBean = JSON.parseObject(JSON.toJSONString(answers.get(0)))
                            .toJavaObject(ChoiceAnswersBean.class);
                    tvInfoGetTestAnswer1.setText(choiceAnswersBean.getText());
                    tvInfoGetTestAnswer1.setTag(choiceAnswersBean);

                    ChoiceAnswersBean choiceAnswersBean2 = JSON.parseObject(JSON.toJSONString(answers.get(1)))
                            .toJavaObject(ChoiceAnswersBean.class);
                    tvInfoGetTestAnswer2.setText(choiceAnswersBean2.getText());
                    tvInfoGetTestAnswer2.setTag(choiceAnswersBean2);
                } else if (answerQuantity == 3) {
                    vInfoGetTestAnswer1.setVisibility(View.VISIBLE);
                    vInfoGetTestAnswer2.setVisibility(View.INVISIBLE);

                    tvInfoGetTestAnswer1.setVisibility(View.VISIBLE);
                    tvInfoGetTestAnswer2.setVisibility(View.VISIBLE);
                    tvInfoGetTestAnswer3.setVisibility(View.VISIBLE);

                    ChoiceAnswersBean choiceAnswersBean = JSON.parseObject(JSON.toJSONString(answers.get(0)))
                            .toJavaObject(ChoiceAnswersBean.class);
                    tvInfoGetTestAnswer1.setText(choiceAnswersBean.getText());
                    tvInfoGetTestAnswer1.setTag(choiceAnswersBean);

                    ChoiceAnswersBean choiceAnswersBean2 = JSON.parseObject(JSON.toJSONString(answers.get(1)))
                            .toJavaObject(ChoiceAnswersBean.class);
                    tvInfoGetTestAnswer2.setText(choiceAnswersBean2.getText());
                    tvInfoGetTestAnswer2.setTag(choiceAnswersBean2);

                    ChoiceAnswersBean choiceAnswersBean3 = JSON.parseObject(JSON.toJSONString(answers.get(2)))
                            .toJavaObject(ChoiceAnswersBean.class);
                    tvInfoGetTestAnswer3.setText(choiceAnswersBean3.getText());
                    tvInfoGetTestAnswer3.setTag(choiceAnswersBean3);
                } else if (answerQuantity == 4) {
                    vInfoGetTestAnswer1.setVisibility(View.VISIBLE);
                    vInfoGetTestAnswer2.setVisibility(View.VISIBLE);

                    tvInfoGetTestAnswer1.setVisibility(View.VISIBLE);
                    tvInfoGetTestAnswer2.setVisibility(View.VISIBLE);
                    tvInfoGetTestAnswer3.setVisibility(View.VISIBLE);
                    tvInfoGetTestAnswer4.setVisibility(View.VISIBLE);

                    ChoiceAnswersBean choiceAnswersBean = JSON.parseObject(JSON.toJSONString(answers.get(0)))
                            .toJavaObject(ChoiceAnswersBean.class);
                    tvInfoGetTestAnswer1.setText(choiceAnswersBean.getText());
                    tvInfoGetTestAnswer1.setTag(choiceAnswersBean);

                    ChoiceAnswersBean choiceAnswersBean2 = JSON.parseObject(JSON.toJSONString(answers.get(1)))
                            .toJavaObject(ChoiceAnswersBean.class);
                    tvInfoGetTestAnswer2.setText(choiceAnswersBean2.getText());
                    tvInfoGetTestAnswer2.setTag(choiceAnswersBean2);

                    ChoiceAnswersBean choiceAnswersBean3 = JSON.parseObject(JSON.toJSONString(answers.get(2)))
                            .toJavaObject(ChoiceAnswersBean.class);
                    tvInfoGetTestAnswer3.setText(choiceAnswersBean3.getText());
                    tvInfoGetTestAnswer3.setTag(choiceAnswersBean3);

                    ChoiceAnswersBean choiceAnswersBean4 = JSON.parseObject(JSON.toJSONString(answers.get(3)))
                            .toJavaObject(ChoiceAnswersBean.class);
                    tvInfoGetTestAnswer4.setText(choiceAnswersBean4.getText());
                    tvInfoGetTestAnswer4.setTag(choiceAnswersBean4);
                } else if (answerQuantity == 5) {
                    vInfoGetTestAnswer1.setVisibility(View.VISIBLE);
                    vInfoGetTestAnswer2.setVisibility(View.VISIBLE);

                    tvInfoGetTestAnswer1.setVisibility(View.VISIBLE);
                    tvInfoGetTestAnswer2.setVisibility(View.VISIBLE);
                    tvInfoGetTestAnswer3.setVisibility(View.VISIBLE);
                    tvInfoGetTestAnswer4.setVisibility(View.VISIBLE);
                    tvInfoGetTestAnswer5.setVisibility(View.VISIBLE);

                    ChoiceAnswersBean choiceAnswersBean = JSON.parseObject(JSON.toJSONString(answers.get(0)))
                            .toJavaObject(ChoiceAnswersBean.class);
                    tvInfoGetTestAnswer1.setText(choiceAnswersBean.getText());
                    tvInfoGetTestAnswer1.setTag(choiceAnswersBean);

                    ChoiceAnswersBean choiceAnswersBean2 = JSON.parseObject(JSON.toJSONString(answers.get(1)))
                            .toJavaObject(ChoiceAnswersBean.class);
                    tvInfoGetTestAnswer2.setText(choiceAnswersBean2.getText());
                    tvInfoGetTestAnswer2.setTag(choiceAnswersBean2);

                    ChoiceAnswersBean choiceAnswersBean3 = JSON.parseObject(JSON.toJSONString(answers.get(2)))
                            .toJavaObject(ChoiceAnswersBean.class);
                    tvInfoGetTestAnswer3.setText(choiceAnswersBean3.getText());
                    tvInfoGetTestAnswer3.setTag(choiceAnswersBean3);

                    ChoiceAnswersBean choiceAnswersBean4 = JSON.parseObject(JSON.toJSONString(answers.get(3)))
                            .toJavaObject(ChoiceAnswersBean.class);
                    tvInfoGetTestAnswer4.setText(choiceAnswersBean4.getText());
                    tvInfoGetTestAnswer4.setTag(choiceAnswersBean4);

                    ChoiceAnswersBean choiceAnswersBean5 = JSON.parseObject(JSON.toJSONString(answers.get(4)))
                            .toJavaObject(ChoiceAnswersBean.class);
                    tvInfoGetTestAnswer5.setText(choiceAnswersBean5.getText());
                    tvInfoGetTestAnswer5.setTag(choiceAnswersBean5);
                } else {
                    vInfoGetTestAnswer1.setVisibility(View.VISIBLE);
                    vInfoGetTestAnswer2.setVisibility(View.VISIBLE);

                    tvInfoGetTestAnswer1.setVisibility(View.VISIBLE);
                    tvInfoGetTestAnswer2.setVisibility(View.VISIBLE);
                    tvInfoGetTestAnswer3.setVisibility(View.VISIBLE);
                    tvInfoGetTestAnswer4.setVisibility(View.VISIBLE);
                    tvInfoGetTestAnswer5.setVisibility(View.VISIBLE);
                    tvInfoGetTestAnswer6.setVisibility(View.VISIBLE);

                    ChoiceAnswersBean choiceAnswersBean = JSON.parseObject(JSON.toJSONString(answers.get(0)))
                            .toJavaObject(ChoiceAnswersBean.class);
                    tvInfoGetTestAnswer1.setText(choiceAnswersBean.getText());
                    tvInfoGetTestAnswer1.setTag(choiceAnswersBean);

                    ChoiceAnswersBean choiceAnswersBean2 = JSON.parseObject(JSON.toJSONString(answers.get(1)))
                            .toJavaObject(ChoiceAnswersBean.class);
                    tvInfoGetTestAnswer2.setText(choiceAnswersBean2.getText());
                    tvInfoGetTestAnswer2.setTag(choiceAnswersBean2);

                    ChoiceAnswersBean choiceAnswersBean3 = JSON.parseObject(JSON.toJSONString(answers.get(2)))
                            .toJavaObject(ChoiceAnswersBean.class);
                    tvInfoGetTestAnswer3.setText(choiceAnswersBean3.getText());
                    tvInfoGetTestAnswer3.setTag(choiceAnswersBean3);

                    ChoiceAnswersBean choiceAnswersBean4 = JSON.parseObject(JSON.toJSONString(answers.get(3)))
                            .toJavaObject(ChoiceAnswersBean.class);
                    tvInfoGetTestAnswer4.setText(choiceAnswersBean4.getText());
                    tvInfoGetTestAnswer4.setTag(choiceAnswersBean4);

                    ChoiceAnswersBean choiceAnswersBean5 = JSON.parseObject(JSON.toJSONString(answers.get(4)))
                            .toJavaObject(ChoiceAnswersBean.class);
                    tvInfoGetTestAnswer5.setText(choiceAnswersBean5.getText());
                    tvInfoGetTestAnswer5.setTag(choiceAnswersBean5);

                    ChoiceAnswersBean choiceAnswersBean6 = JSON.parseObject(JSON.toJSONString(answers.get(5)))
                            .toJavaObject(ChoiceAnswersBean.class);
                    tvInfoGetTestAnswer6.setText(choiceAnswersBean6.getText());
                    tvInfoGetTestAnswer6.setTag(choiceAnswersBean6);
                }
            }
        }
    }

    /**
     * 开始录音
     */
    private void startRecord() {
        // The same button both starts and stops, so a second tap during a recording goes to
        // stopRecord.
        if (isRecording) {
            stopRecord();
        } else {
            // Reset so that endRecord for this attempt shows the scoring dialog.
            isEndRecord = false;

            TAIOralEvaluationParam oralParam = new TAIOralEvaluationParam();
            oralParam.context = getActivity();
            oralParam.appId  = "YOUR_TAI_APP_ID";
            // Each attempt gets a fresh session id; its result is the one scored.
            oralParam.sessionId = recordSessionId = UUID.randomUUID().toString();
            oralParam.workMode = 1;
            oralParam.storageMode = 1;
            oralParam.serverType = 1;
            oralParam.fileType = 3;
            oralParam.scoreCoeff = 1.0;
            // refText is never null. When there is no reference text it is empty, its length 0
            // matches none of the branches below, and evalMode keeps the value set by the
            // parameter class.
            oralParam.refText = TextUtils.isEmpty(recordText) ? "" : recordText;
            oralParam.secretId  = "YOUR_SECRET_ID";
            oralParam.secretKey = "YOUR_SECRET_KEY";

            // The mode follows the reference length. For example, "cat" (3 characters) and "good
            // morning" (12) both give 1, a 50-character text gives 2, and a 150-character text
            // gives 3.
            if (oralParam.refText.length() == 1) {   //单词和汉字评测
                oralParam.evalMode = 0;
            } else if (oralParam.refText.length() > 1 && oralParam.refText.length() < 20) {  //句子评测
                oralParam.evalMode = 1;
            } else if (oralParam.refText.length() >= 20 && oralParam.refText.length() < 120) {  //段落评测
                oralParam.evalMode = 2;
            } else if (oralParam.refText.length() >= 120) {  //篇章评测
                oralParam.evalMode = 3;
            }

            // Recording and streaming begin here. The result arrives later through
            // onFinalEvaluationData.
            oral.startRecordAndEvaluation(oralParam);

            ToastUtil.setGravityToast(getActivity(), "开始录音...");
            isRecording = true;
            // Start time used by stopRecord to measure the length of the recording.
            mStartingTimeMillis = System.currentTimeMillis();
            ivTapImg.setVisibility(View.GONE);
            VibrateUtils.vibrate(100L);
            llListenAgain.setClickable(false);
            llRecordEnd.setVisibility(View.GONE);
            cvPercent.setVisibility(View.INVISIBLE);
            // The countdown stops the recording by itself after 20000 ms, so a recording lasts at
            // most 20 seconds unless it is stopped earlier.
            cvPercent.setOnFinishListener(new CirclePercentView.OnFinishListener() {
                @Override
                public void onFinish() {
                    stopRecord();
                }
            });
            cvPercent.setCountdownTime(20000);
            // A local animation for the recording state, separate from the shared speaker
            // drawable. stopRecord replaces it with the static image.
            AssetStreamLoader assetStreamLoader = new AssetStreamLoader(getActivity(), "record_animation.png");
            APNGDrawable apngDrawable = new APNGDrawable(assetStreamLoader);
            ivRecordStart.setImageDrawable(apngDrawable);
            apngDrawable.start();

            tvEndTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One evaluation instance per fragment, shared by every recording. Each attempt tells its
     * results apart by recordSessionId.
     */
    private TAIOralEvaluation oral = new TAIOralEvaluation();
    /**
     * The session id of the recording being made or scored; null once a recording is dropped,
     * so its result is not scored.
     */
    private String recordSessionId;
    /**
     * The last showRankAnim handed to the main thread by the evaluation callback.
     */
    private Runnable rankTask;
    /**
     * Length of the last recording, compared against 2000 ms in stopRecord.
     */
    private long mElapsedMillis = 0;
    private long mStartingTimeMillis = 0;

    /**
     * Stops the SDK first, so the recording is submitted even when the activity is gone. In that
     * case no dialog is built.
     */
    private void endRecord() {
        //结束录音并评测
        oral.stopRecordAndEvaluation();
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // The dialog is skipped when showRankAnim has already run since the last startRecord.
        if (!isEndRecord) {
            LoadMyDialog.Builder loadBuilder = new LoadMyDialog.Builder(getActivity())
                    .setMessage("打分中...")
                    .setCancelable(true)
                    .setCancelOutside(false);
            loadMyDialog = loadBuilder.create();
            loadMyDialog.show();
        }
    }

    /**
     * 停止录音
     */
    private void stopRecord() {
        // Cancelling the countdown keeps its onFinish from calling stopRecord a second time.
        cvPercent.cancel();
        // For example, a start at 10000 ms and a stop at 11500 ms give 1500 ms, which takes the
        // short branch; 2400 ms would be scored.
        mElapsedMillis = (System.currentTimeMillis() - mStartingTimeMillis);
        // Only recordings of at least 2000 ms go to endRecord for scoring. Shorter ones are
        // stopped unscored, show a toast and bring the record button back.
        if (mElapsedMillis >= 2000) {
            endRecord();
            ivRecordStart.setVisibility(View.INVISIBLE);
            cvPercent.setVisibility(View.INVISIBLE);
        } else {
            // The session id is cleared before stopping, so any callback from this dropped
            // recording fails the session check and is not scored.
            recordSessionId = null;
            oral.stopRecordAndEvaluation();
            toast("录音时间太短啦,请重新录音");
            ivRecordStart.setVisibility(View.VISIBLE);
            cvPercent.setVisibility(View.INVISIBLE);
        }
        // These resets run on both branches. Replay becomes tappable again, and the countdown and
        // hint are hidden.
        isRecording = false;
        llListenAgain.setClickable(true);
        llRecordEnd.setVisibility(View.INVISIBLE);
        ivRecordStart.setImageResource(R.mipmap.btn_record_static);
        cvPercent.setVisibility(View.INVISIBLE);
        tvEndTip.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // wrongTimes and the right options tapped restart when the view is rebuilt, as its new
        // answer tags are untapped. hasScored is not reset, so any completion after that adds no
        // score.
        wrongTimes = 0;
        multiRightAnswerTimes = 0;
    }

    /**
     * Leaving the page stops question audio, so it does not keep playing in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        PlayUtil.stop();
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            tvRank.clearAnimation();
        }
    }

    /**
     * Every tap first stops question audio and the speaker animation, so an answer tap also cuts
     * off the question being read.
     */
    @Override
    public void onClick(View v) {
        PlayUtil.stop();

        if (apngDrawable != null) {
            apngDrawable.stop();
        }

        switch (v.getId()) {
            case R.id.iv_record_start:  //开始录音

                // Without microphone permission a dialog asks first. Recording starts only if the
                // permission callback reports that all requested permissions were granted.
                if (!XXPermissions.isGranted(getActivity(), Manifest.permission.RECORD_AUDIO)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                            .setTitle("录音权限申请")
                            .setMessage("阅读图书需要申请录音权限")
                            .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int which) {

                                    // After a grant it follows the same steps as the
                                    // already-granted branch below: stop playback, pause sound
                                    // effects, then record.
                                    XXPermissions.with(getActivity())
                                            .permission(Manifest.permission.RECORD_AUDIO)
                                            .request(new OnPermissionCallback() {

                                                @Override
                                                public void onGranted(List<String> permissions, boolean all) {

                                                    if (all) {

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
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {

                                }
                            });

                    builder.show();
                } else {
                    // Question audio and sound effects are stopped before the microphone opens.
                    PlayUtil.stop();
                    HXSound.pause();

                    startRecord();
                }
                break;
            case R.id.cv_percent:  //录音完成
                stopRecord();
                break;
            case R.id.ll_listen_again:  //再听一次
                listenRecord();
                break;
            // Re-record only hides the result row and shows the record button again. The next
            // recording starts when that button is tapped.
            case R.id.ll_record_again:  //重新录制
                llRecordEnd.setVisibility(View.INVISIBLE);
                ivRecordStart.setVisibility(View.VISIBLE);
                break;

            case R.id.v_expression_test_laba:  //点击表达题小喇叭
                playQuestionAudio(ivExpressionTestLaba);
                break;
            case R.id.v_info_get_test_laba:  //点击获取信息题小喇叭
                playQuestionAudio(ivInfoGetTestLaba);
                break;
            case R.id.v_judge_test_laba:  //点击判断题小喇叭
                playQuestionAudio(ivJudgeTestLaba);
                break;
            case R.id.v_match_test_laba:  //点击匹配题小喇叭
                playQuestionAudio(ivMatchTestLaba);
                break;
            case R.id.tv_info_get_test_answer1:  //点击获取信息题答案1
                clickMultiChoiceAnswer(tvInfoGetTestAnswer1);
                break;
            case R.id.tv_info_get_test_answer2:  //点击获取信息题答案2
                clickMultiChoiceAnswer(tvInfoGetTestAnswer2);
                break;
            case R.id.tv_info_get_test_answer3:  //点击获取信息题答案3
                clickMultiChoiceAnswer(tvInfoGetTestAnswer3);
                break;
            case R.id.tv_info_get_test_answer4:  //点击获取信息题答案4
                clickMultiChoiceAnswer(tvInfoGetTestAnswer4);
                break;
            case R.id.tv_info_get_test_answer5:  //点击获取信息题答案5
                clickMultiChoiceAnswer(tvInfoGetTestAnswer5);
                break;
            case R.id.tv_info_get_test_answer6:  //点击获取信息题答案6
                clickMultiChoiceAnswer(tvInfoGetTestAnswer6);
                break;
            case R.id.tv_judge_test_answer1:  //点击判断题答案1
                clickSingleChoiceAnswer(tvJudgeTestAnswer1);
                break;
            case R.id.tv_judge_test_answer2:  //点击判断题答案2
                clickSingleChoiceAnswer(tvJudgeTestAnswer2);
                break;
            case R.id.tv_judge_test_answer3:  //点击判断题答案3
                clickSingleChoiceAnswer(tvJudgeTestAnswer3);
                break;
            case R.id.tv_judge_test_answer4:  //点击判断题答案4
                clickSingleChoiceAnswer(tvJudgeTestAnswer4);
                break;
        }
    }

    /**
     * Replays the recording of the last scored attempt through HXMusic. Before any result it does
     * nothing.
     */
    private void listenRecord() {
        if (recordResult != null) {
            HXMusic.music().load(recordResult.audioUrl).play(getActivity());
        }
    }

    /**
     * Nothing happens when the bean has no audio. Otherwise the shared animation is put on the
     * given icon and runs until playback completes.
     */
    private void playQuestionAudio(ImageView imageView) {
        String audioUrl = questionsBean.getAudio();

        if (audioUrl != null) {
            if (imageView != null) {
                imageView.setImageDrawable(apngDrawable);
            }

            apngDrawable.start();
            PlayUtil.play(getActivity(), audioUrl);

            // The completion listener is set after play on the player that PlayUtil holds, and it
            // stops the speaker animation when the audio ends.
            if (PlayUtil.player != null) {
                PlayUtil.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {

                        apngDrawable.stop();
                    }
                });
            }
        }
    }

    /**
     * 判断题单选答案
     */
    private void clickSingleChoiceAnswer(TextView textView) {
        // Reads back the bean that initView tagged on the view. Untagged views are ignored.
        ChoiceAnswersBean choiceAnswersBean = (ChoiceAnswersBean) textView.getTag();

        if (choiceAnswersBean != null) {
            // For example, a wrong tap and then a right tap leave wrongTimes at 1, so score
            // becomes 0. A right first tap gives 2.
            if (choiceAnswersBean.getIs_right_answer() == 1) {
                questionsBean.setWrong_times(wrongTimes);

                if (wrongTimes == 0) {
                    score = 2;
                } else {
                    score = 0;
                }

                // Only the first right tap reports: each report moves the test on a page, so a
                // second tap would skip the next question.
                if (!hasScored) {
                    hasScored = true;
                    EventBus.getDefault().post(new MessageEvent("评测答题成功", score));
                }

                HXSound.sound().load(R.raw.ef_right_answer2)
                        .play(getActivity());
                // Backgrounds are not reset, so every wrong option tapped stays marked next to the
                // right one.
                textView.setBackground(getResources().getDrawable(R.drawable.answer_welcome_right_bg));
            } else {
                // The count keeps rising even after a right tap, but the bean's wrong times are
                // only written when a right option is tapped.
                wrongTimes += 1;

                HXSound.sound().load(R.raw.ef_wrong_answer)
                        .play(getActivity());
                textView.setBackground(getResources().getDrawable(R.drawable.answer_welcome_wrong_bg));
            }
        }
    }

    /**
     * 获取信息题多选答案
     */
    private void clickMultiChoiceAnswer(TextView textView) {
        // Works like the single-choice handler, except that completion needs every right option
        // tapped.
        ChoiceAnswersBean choiceAnswersBean = (ChoiceAnswersBean) textView.getTag();

        if (choiceAnswersBean != null) {
            if (choiceAnswersBean.getIs_right_answer() == 1) {  //点击的是正确答案
                HXSound.sound().load(R.raw.ef_right_answer2)
                        .play(getActivity());
                textView.setBackground(getResources().getDrawable(R.drawable.answer_welcome_right_bg));

                // The answered flag lives on the tagged bean, so tapping the same right option
                // again does not count twice. For example, with two right options among three,
                // tapping A (right) gives 1 of 2, C (wrong) raises wrongTimes to 1, and B (right)
                // gives 2 of 2, which posts a score of 0.
                if (!choiceAnswersBean.isAnswered()) {
                    choiceAnswersBean.setAnswered(true);
                    multiRightAnswerTimes++;
                }

                // Completion is reached when every right option has been tapped. Later taps on
                // right options after that re-enter here and, since hasScored is set, post nothing.
                if (multiRightAnswerTimes >= multiRightAnswerCount) {
                    questionsBean.setWrong_times(wrongTimes);

                    if (wrongTimes == 0) {
                        score = 2;
                    } else {
                        score = 0;
                    }

                    if (!hasScored) {
                        hasScored = true;
                        EventBus.getDefault().post(new MessageEvent("评测答题成功", score));
                    }
                }
            } else {  //点击的是错误答案
                // Wrong taps are counted at any time. After completion, only a later right tap
                // writes the new count to the bean.
                wrongTimes += 1;

                HXSound.sound().load(R.raw.ef_wrong_answer)
                        .play(getActivity());
                textView.setBackground(getResources().getDrawable(R.drawable.answer_welcome_wrong_bg));
            }
        }
    }

    /**
     * Runs when the page becomes visible. The question audio plays automatically only the first
     * time.
     */
    @Override
    protected void onUserVisible() {
        if (getActivity() == null) {
            return;
        }

        // hasPlayed is not reset in onDestroyView, so a rebuilt view of the same fragment does not
        // replay the audio by itself.
        if (!hasPlayed) {
            hasPlayed = true;

            if (questionsBean.getType() == QUESTION_TYPE_JUDGE) {
                playQuestionAudio(ivJudgeTestLaba);
            } else if (questionsBean.getType() == QUESTION_TYPE_MATCHING) {
                playQuestionAudio(ivMatchTestLaba);
            } else if (questionsBean.getType() == QUESTION_TYPE_EXPRESSION) {
                playQuestionAudio(ivExpressionTestLaba);
                // Expression questions also show the finger hint on the record button. startRecord
                // hides it.
                showTapRecordGif();
            } else if (questionsBean.getType() == QUESTION_TYPE_MULTI_CHOICE) {
                playQuestionAudio(ivInfoGetTestLaba);
            }
        }
    }

    /**
     * Hiding the page stops question audio and the shared speaker animation.
     */
    @Override
    protected void onUserInvisible() {
        super.onUserInvisible();
        PlayUtil.stop();

        if (apngDrawable != null) {
            apngDrawable.stop();
        }
    }

    /**
     * Set by the first onUserVisible that reaches the audio step.
     */
    private boolean hasPlayed;

    /**
     * 展示点击录音按钮引导动效
     */
    private void showTapRecordGif() {
        // The hint uses its own local animation, so the shared speaker drawable keeps its own
        // state.
        ivTapImg.setVisibility(View.VISIBLE);
        AssetStreamLoader assetStreamLoader = new AssetStreamLoader(getActivity(), "fingertap.png");
        APNGDrawable apngDrawable = new APNGDrawable(assetStreamLoader);
        ivTapImg.setImageDrawable(apngDrawable);
        apngDrawable.start();
    }

    /**
     * Clean-up runs when the fragment is destroyed, after any view destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // A recording still running when the page goes is stopped with its countdown; no result
        // that comes after this is scored.
        recordSessionId = null;
        if (isRecording) {
            cvPercent.cancel();
            oral.stopRecordAndEvaluation();
        }
        // Removes a showRankAnim still pending on the shared main handler, posted from the
        // evaluation callback; other components' posts stay.
        ThreadUtils.getMainHandler().removeCallbacks(rankTask);
    }

    /**
     * Runs on the main thread with the rounded rank string from the evaluation callback.
     */
    private void showRankAnim(String sugRank) {
        // Set before the empty check, so endRecord skips its dialog even when the rank is empty.
        isEndRecord = true;
        if (StringUtils.isEmpty(sugRank)) {
            return;
        }
        TestAudioScoreBean testAudioScoreBean = new TestAudioScoreBean();
        // The rank string holds only digits here because of the "0" pattern. For example, "79"
        // gives a score of 2 and "59" gives 0.
        if (Integer.valueOf(sugRank) >= 60) {
            score = 2;
        } else {
            score = 0;
        }
        // The event carries the bean with both the 0/2 score and the rank text, instead of the
        // bare score used by the other question types.
        testAudioScoreBean.setScore(score);
        testAudioScoreBean.setSugRank(sugRank);
        // Shows the replay and re-record row once a result exists.
        llRecordEnd.setVisibility(View.VISIBLE);
        if (hasScored) {
            EventBus.getDefault().post(new MessageEvent("评测答题成功", testAudioScoreBean));
        } else {
            hasScored = true;
            EventBus.getDefault().post(new MessageEvent("评测答题成功", testAudioScoreBean));
        }
    }
}
