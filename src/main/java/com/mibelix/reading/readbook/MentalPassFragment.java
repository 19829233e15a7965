/*
 * Shows one quiz question from a serialized QuestionsBean and reports when it is answered. Type 1
 * is a picture question with a title, a speaker button for the question audio and up to four
 * answer buttons. Type 2 is a MatchingView where images are paired with text labels shown in
 * shuffled order, and type 3 hides both panels. initView reads the arguments and fills the layout,
 * and the LazyFragment visibility hooks start and stop the lead-in sound, the question audio and
 * the finger hint. A correct answer posts a MessageEvent carrying the bean and its wrong-answer
 * count to the default EventBus, and all audio goes through the shared static PlayUtil.player.
 */
package com.mibelix.reading.readbook;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mibelix.reading.R;
import com.mibelix.reading.base.LazyFragment;
import com.mibelix.reading.eventbus.MessageEvent;
import com.mibelix.reading.model.ChoiceAnswersBean;
import com.mibelix.reading.model.MatchingAnswerBean;
import com.mibelix.reading.model.QuestionsBean;
import com.mibelix.reading.utils.Constants;
import com.mibelix.reading.utils.GlideUtils;
import com.mibelix.reading.utils.PlayUtil;
import com.mibelix.reading.widget.MatchingView;
import com.github.penfeizhou.animation.apng.APNGDrawable;
import com.github.penfeizhou.animation.loader.AssetStreamLoader;
import com.huhx0015.hxaudio.audio.HXSound;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds per-question state across visibility changes: the bean, the position, the wrong-tap count
 * and the two play-once flags, none of which are reset when the page is hidden.
 */
public class MentalPassFragment extends LazyFragment implements View.OnClickListener {

    private RelativeLayout vChoiceQuestion;
    private LinearLayout vLaba;
    private ImageView ivLaba;
    private TextView tvChoiceTitle;
    private RoundedImageView ivChoiceContent;
    private LinearLayout vChoiceAnswer;
    private TextView tvChoiceAnswer1;
    private TextView tvChoiceAnswer2;
    private TextView tvChoiceAnswer3;
    private TextView tvChoiceAnswer4;

    private MatchingView vMatchQuestion;
    private RoundedImageView ivMatching1;
    private RoundedImageView ivMatching2;
    private RoundedImageView ivMatching3;
    private RoundedImageView ivMatching4;
    private TextView tvMatchingAnswer1;
    private TextView tvMatchingAnswer2;
    private TextView tvMatchingAnswer3;
    private TextView tvMatchingAnswer4;
    /**
     * Read back from the arguments in initView; the other methods use it afterwards without a null
     * check.
     */
    private QuestionsBean questionsBean;
    /**
     * Created in initView only for type 1 questions; playQuestionAudio starts it, and that method
     * is reached only from type 1 paths or the type 1 speaker button.
     */
    private APNGDrawable apngDrawable;
    /**
     * Counts wrong taps on choice buttons; it is copied into the bean when the right answer is
     * tapped and reset to zero in onDestroyView.
     */
    private int wrongTimes;

    /**
     * Position of this page taken from the arguments; only position 0 gets the lead-in sound and
     * the finger hint.
     */
    private int index;
    /**
     * Make the lead-in sound and the finger hint run once per fragment instance; onDestroyView
     * does not reset them, so a recreated view on the same instance skips them.
     */
    private boolean has1Played = false;
    private boolean has2Played = false;

    /**
     * Hand-shaped hint image; it is animated here and also passed to MatchingView.setData.
     */
    private ImageView ivFinger;

    /**
     * Packs the bean and position into the arguments bundle so they survive fragment recreation;
     * QuestionsBean must be Serializable for putSerializable, and initView reads both back under
     * the same keys.
     */
    public static MentalPassFragment newInstance(QuestionsBean questionsBean, int position) {

        Bundle args = new Bundle();
        args.putSerializable("QUESTIONBEAN", questionsBean);
        args.putInt(Constants.POSITION, position);
        MentalPassFragment fragment = new MentalPassFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_mental_pass;
    }

    @Override
    protected void onUserVisible() {

        // The branches below need the activity for the package name and to play sounds, so nothing
        // happens while the fragment is detached.
        if (getActivity() == null) {

            return;
        }

        // The first page plays a one-time lead-in; every later page handles audio and the hint in
        // the else branch.
        if (index == 0) {

            if (questionsBean.getType() == 1) {
                if (!has1Played) {

                    // The flag is set before playback starts, so becoming visible again while the
                    // lead-in plays does not start it a second time.
                    has1Played = true;
                    // Builds an android.resource URI from the package name and the sound's
                    // resource id.
                    Uri uri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.pinned_2131623962);
                    // The listener is attached only if the shared player exists after the call, so
                    // the question audio follows the lead-in only in that case.
                    PlayUtil.play(getActivity(), uri);
                    if (PlayUtil.player != null) {
                        PlayUtil.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {

                                // Chains the question audio to the end of the lead-in, so the two
                                // never overlap.
                                playQuestionAudio();
                            }
                        });
                    }

                } else {

                    // Later visits to the first page skip the lead-in and play the question audio
                    // at once.
                    playQuestionAudio();
                }

            } else if (questionsBean.getType() == 2) {
                if (!has2Played) {
                    has2Played = true;

                    // The finger is shown and slid diagonally over and over, with a swipe sound
                    // played once.
                    ivFinger.setVisibility(View.VISIBLE);
                    HXSound.sound().load(R.raw.dub_shouzhihuadong).play(getActivity());
                    // Offsets are relative to the finger's own size: it moves from 0 to 4 times
                    // its width and height. For a 40 px finger, each 2000 ms pass ends 160 px
                    // right and 160 px down, then restarts from the origin.
                    Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 4.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 4.0f);
                    anim.setRepeatCount(Animation.INFINITE);
                    anim.setRepeatMode(Animation.RESTART);
                    anim.setDuration(2000);
                    anim.setFillAfter(true);
                    ivFinger.startAnimation(anim);
                }
            }

        } else {

            // Pages other than the first play the question audio each time they become visible,
            // with no play-once flag.
            if (questionsBean.getType() == 1) {
                playQuestionAudio();
            }

            // Pages other than the first never show the finger hint, so any animation is stopped
            // and the view removed from layout.
            ivFinger.clearAnimation();
            ivFinger.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when the bean has no audio. Otherwise it shows the animated speaker, starts it
     * and plays the audio. The completion listener stops the animation, so the speaker only moves
     * while the audio plays.
     */
    private void playQuestionAudio() {

        String questionAudio = questionsBean.getAudio();
        if (questionAudio != null) {

            // The image is swapped in here rather than in initView, so the speaker stays on its
            // layout image until audio is first played.
            if (ivLaba != null) {
                ivLaba.setImageDrawable(apngDrawable);
            }

            apngDrawable.start();
            PlayUtil.play(getActivity(), questionAudio);
            // Setting this listener on the shared player replaces any listener set earlier on it,
            // such as the lead-in chain in onUserVisible.
            if (PlayUtil.player != null)
                PlayUtil.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {

                        apngDrawable.stop();
                    }
                });
        }
    }

    /**
     * Binds every view, then fills either the choice panel or the matching panel from the bean.
     * Only the speaker and the four choice buttons get this fragment as click listener; the
     * matching panel handles its own touches.
     */
    @Override
    protected void initView(View view) {

        vChoiceQuestion = view.findViewById(R.id.v_choice_question);
        vLaba = view.findViewById(R.id.v_laba);
        ivLaba = view.findViewById(R.id.iv_laba);
        tvChoiceTitle = view.findViewById(R.id.tv_choice_title);
        ivChoiceContent = view.findViewById(R.id.iv_choice_content);
        vChoiceAnswer = view.findViewById(R.id.v_choice_answer);
        tvChoiceAnswer1 = view.findViewById(R.id.tv_choice_answer1);
        tvChoiceAnswer2 = view.findViewById(R.id.tv_choice_answer2);
        tvChoiceAnswer3 = view.findViewById(R.id.tv_choice_answer3);
        tvChoiceAnswer4 = view.findViewById(R.id.tv_choice_answer4);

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

        vLaba.setOnClickListener(this);
        tvChoiceAnswer1.setOnClickListener(this);
        tvChoiceAnswer2.setOnClickListener(this);
        tvChoiceAnswer3.setOnClickListener(this);
        tvChoiceAnswer4.setOnClickListener(this);

        // getArguments is assumed non-null, as newInstance always sets it.
        questionsBean = (QuestionsBean) getArguments().getSerializable("QUESTIONBEAN");
        index = getArguments().getInt(Constants.POSITION);
        // With no bean the views stay bound but keep the visibility given by the layout, and no
        // panel is filled.
        if (questionsBean == null) {

            return;
        }

        if (questionsBean.getType() == 1) {

            vChoiceQuestion.setVisibility(View.VISIBLE);
            vMatchQuestion.setVisibility(View.GONE);

            GlideUtils.load(ivChoiceContent, questionsBean.getImg());
            tvChoiceTitle.setText(questionsBean.getText());
            //用于播放Apng图片
            AssetStreamLoader loader = new AssetStreamLoader(getActivity(), "laba.png");
            apngDrawable = new APNGDrawable(loader);

            // All four buttons are hidden first, so only as many as there are answers become
            // visible; a null or empty list leaves all of them hidden.
            List<Object> answers = questionsBean.getAnswers();
            tvChoiceAnswer1.setVisibility(View.GONE);
            tvChoiceAnswer2.setVisibility(View.GONE);
            tvChoiceAnswer3.setVisibility(View.GONE);
            tvChoiceAnswer4.setVisibility(View.GONE);
            if (answers != null && answers.size() > 0) {

                int answerCount = answers.size();

                // One to three answers use a dp_15 top margin; the four-answer branch below lowers
                // it to dp_5 and centres the row vertically.
                RelativeLayout.LayoutParams vChoiceAnswerLP = (RelativeLayout.LayoutParams) vChoiceAnswer.getLayoutParams();
                vChoiceAnswerLP.topMargin = (int) getResources().getDimension(R.dimen.dp_15);
                vChoiceAnswer.setLayoutParams(vChoiceAnswerLP);

                if (answerCount == 1) {


                    tvChoiceAnswer1.setVisibility(View.VISIBLE);
                    // Each raw answer object is turned into a typed bean by a fastjson round trip:
                    // serialize to a JSON string, then parse it as ChoiceAnswersBean. The bean is
                    // stored as the view tag for clickChoiceAnswer.
                    ChoiceAnswersBean choiceAnswersBean1 = JSON.parseObject(JSON.toJSONString(answers.get(0))).toJavaObject(ChoiceAnswersBean.class);
                    tvChoiceAnswer1.setText(choiceAnswersBean1.getText());
                    tvChoiceAnswer1.setTag(choiceAnswersBean1);

                } else if (answerCount == 2) {


                    tvChoiceAnswer1.setVisibility(View.VISIBLE);
                    tvChoiceAnswer2.setVisibility(View.VISIBLE);
                    ChoiceAnswersBean choiceAnswersBean1 = JSON.parseObject(JSON.toJSONString(answers.get(0))).toJavaObject(ChoiceAnswersBean.class);
                    tvChoiceAnswer1.setText(choiceAnswersBean1.getText());
                    tvChoiceAnswer1.setTag(choiceAnswersBean1);
                    ChoiceAnswersBean choiceAnswersBean2 = JSON.parseObject(JSON.toJSONString(answers.get(1))).toJavaObject(ChoiceAnswersBean.class);
                    tvChoiceAnswer2.setText(choiceAnswersBean2.getText());
                    tvChoiceAnswer2.setTag(choiceAnswersBean2);

                } else if (answerCount == 3) {


                    tvChoiceAnswer1.setVisibility(View.VISIBLE);
                    tvChoiceAnswer2.setVisibility(View.VISIBLE);
                    tvChoiceAnswer3.setVisibility(View.VISIBLE);
                    ChoiceAnswersBean choiceAnswersBean1 = JSON.parseObject(JSON.toJSONString(answers.get(0))).toJavaObject(ChoiceAnswersBean.class);
                    tvChoiceAnswer1.setText(choiceAnswersBean1.getText());
                    tvChoiceAnswer1.setTag(choiceAnswersBean1);
                    ChoiceAnswersBean choiceAnswersBean2 = JSON.parseObject(JSON.toJSONString(answers.get(1))).toJavaObject(ChoiceAnswersBean.class);
                    tvChoiceAnswer2.setText(choiceAnswersBean2.getText());
                    tvChoiceAnswer2.setTag(choiceAnswersBean2);
                    ChoiceAnswersBean choiceAnswersBean3 = JSON.parseObject(JSON.toJSONString(answers.get(2))).toJavaObject(ChoiceAnswersBean.class);
                    tvChoiceAnswer3.setText(choiceAnswersBean3.getText());
                    tvChoiceAnswer3.setTag(choiceAnswersBean3);

                } else {

                    // This branch covers four or more answers; only the first four are shown, so a
                    // fifth answer is dropped.
                    vChoiceAnswer.setGravity(Gravity.CENTER_VERTICAL);
                    vChoiceAnswerLP.topMargin = (int) getResources().getDimension(R.dimen.dp_5);
                    vChoiceAnswer.setLayoutParams(vChoiceAnswerLP);

                    tvChoiceAnswer1.setVisibility(View.VISIBLE);
                    tvChoiceAnswer2.setVisibility(View.VISIBLE);
                    tvChoiceAnswer3.setVisibility(View.VISIBLE);
                    tvChoiceAnswer4.setVisibility(View.VISIBLE);

                    ChoiceAnswersBean choiceAnswersBean1 = JSON.parseObject(JSON.toJSONString(answers.get(0))).toJavaObject(ChoiceAnswersBean.class);
                    tvChoiceAnswer1.setText(choiceAnswersBean1.getText());
                    tvChoiceAnswer1.setTag(choiceAnswersBean1);
                    ChoiceAnswersBean choiceAnswersBean2 = JSON.parseObject(JSON.toJSONString(answers.get(1))).toJavaObject(ChoiceAnswersBean.class);
                    tvChoiceAnswer2.setText(choiceAnswersBean2.getText());
                    tvChoiceAnswer2.setTag(choiceAnswersBean2);
                    ChoiceAnswersBean choiceAnswersBean3 = JSON.parseObject(JSON.toJSONString(answers.get(2))).toJavaObject(ChoiceAnswersBean.class);
                    tvChoiceAnswer3.setText(choiceAnswersBean3.getText());
                    tvChoiceAnswer3.setTag(choiceAnswersBean3);
                    ChoiceAnswersBean choiceAnswersBean4 = JSON.parseObject(JSON.toJSONString(answers.get(3))).toJavaObject(ChoiceAnswersBean.class);
                    tvChoiceAnswer4.setText(choiceAnswersBean4.getText());
                    tvChoiceAnswer4.setTag(choiceAnswersBean4);
                }
            }
        } else if (questionsBean.getType() == 2) {

            vChoiceQuestion.setVisibility(View.GONE);
            vMatchQuestion.setVisibility(View.VISIBLE);

            List<Object> answers = questionsBean.getAnswers();
            ivMatching1.setVisibility(View.GONE);
            ivMatching2.setVisibility(View.GONE);
            ivMatching3.setVisibility(View.GONE);
            ivMatching4.setVisibility(View.GONE);
            tvMatchingAnswer1.setVisibility(View.GONE);
            tvMatchingAnswer2.setVisibility(View.GONE);
            tvMatchingAnswer3.setVisibility(View.GONE);
            tvMatchingAnswer4.setVisibility(View.GONE);
            // matchingAnswerBeans and views share one index order, bean i with image i, while
            // answerViews lists the labels in shuffled text order. All three go to
            // MatchingView.setData.
            ArrayList<MatchingAnswerBean> matchingAnswerBeans = new ArrayList<>();
            ArrayList<View> views = new ArrayList<>();
            ArrayList<View> answerViews = new ArrayList<>();

            if (answers != null && answers.size() > 0) {

                // Collects the label texts in answer order; they are shuffled before being written
                // to the labels.
                List<String> answerList = new ArrayList<>();
                int answerCount = answers.size();

                // As in the choice panel, each branch shows one image and one label per answer, up
                // to four, and loads each image with GlideUtils.
                if (answerCount == 1) {

                    ivMatching1.setVisibility(View.VISIBLE);
                    tvMatchingAnswer1.setVisibility(View.VISIBLE);
                    MatchingAnswerBean matchingAnswerBean1 = JSON.parseObject(JSON.toJSONString(answers.get(0))).toJavaObject(MatchingAnswerBean.class);
                    GlideUtils.load(ivMatching1, matchingAnswerBean1.getImg());
                    answerList.add(matchingAnswerBean1.getText());

                    matchingAnswerBeans.add(matchingAnswerBean1);
                    views.add(ivMatching1);

                } else if (answerCount == 2) {

                    ivMatching1.setVisibility(View.VISIBLE);
                    tvMatchingAnswer1.setVisibility(View.VISIBLE);
                    ivMatching2.setVisibility(View.VISIBLE);
                    tvMatchingAnswer2.setVisibility(View.VISIBLE);
                    MatchingAnswerBean matchingAnswerBean1 = JSON.parseObject(JSON.toJSONString(answers.get(0))).toJavaObject(MatchingAnswerBean.class);
                    GlideUtils.load(ivMatching1, matchingAnswerBean1.getImg());
                    answerList.add(matchingAnswerBean1.getText());
                    MatchingAnswerBean matchingAnswerBean2 = JSON.parseObject(JSON.toJSONString(answers.get(1))).toJavaObject(MatchingAnswerBean.class);
                    GlideUtils.load(ivMatching2, matchingAnswerBean2.getImg());
                    answerList.add(matchingAnswerBean2.getText());

                    matchingAnswerBeans.add(matchingAnswerBean1);
                    matchingAnswerBeans.add(matchingAnswerBean2);
                    views.add(ivMatching1);
                    views.add(ivMatching2);

                } else if (answerCount == 3) {

                    ivMatching1.setVisibility(View.VISIBLE);
                    tvMatchingAnswer1.setVisibility(View.VISIBLE);
                    ivMatching2.setVisibility(View.VISIBLE);
                    tvMatchingAnswer2.setVisibility(View.VISIBLE);
                    ivMatching3.setVisibility(View.VISIBLE);
                    tvMatchingAnswer3.setVisibility(View.VISIBLE);
                    MatchingAnswerBean matchingAnswerBean1 = JSON.parseObject(JSON.toJSONString(answers.get(0))).toJavaObject(MatchingAnswerBean.class);
                    GlideUtils.load(ivMatching1, matchingAnswerBean1.getImg());
                    answerList.add(matchingAnswerBean1.getText());
                    MatchingAnswerBean matchingAnswerBean2 = JSON.parseObject(JSON.toJSONString(answers.get(1))).toJavaObject(MatchingAnswerBean.class);
                    GlideUtils.load(ivMatching2, matchingAnswerBean2.getImg());
                    answerList.add(matchingAnswerBean2.getText());
                    MatchingAnswerBean matchingAnswerBean3 = JSON.parseObject(JSON.toJSONString(answers.get(2))).toJavaObject(MatchingAnswerBean.class);
                    GlideUtils.load(ivMatching3, matchingAnswerBean3.getImg());
                    answerList.add(matchingAnswerBean3.getText());

                    matchingAnswerBeans.add(matchingAnswerBean1);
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
                    MatchingAnswerBean matchingAnswerBean1 = JSON.parseObject(JSON.toJSONString(answers.get(0))).toJavaObject(MatchingAnswerBean.class);
                    GlideUtils.load(ivMatching1, matchingAnswerBean1.getImg());
                    // Label 1 is also written in the label step after the shuffle, which decides
                    // what it finally shows.
                    tvMatchingAnswer1.setText(matchingAnswerBean1.getText());
                    answerList.add(matchingAnswerBean1.getText());
                    MatchingAnswerBean matchingAnswerBean2 = JSON.parseObject(JSON.toJSONString(answers.get(1))).toJavaObject(MatchingAnswerBean.class);
                    GlideUtils.load(ivMatching2, matchingAnswerBean2.getImg());
                    answerList.add(matchingAnswerBean2.getText());
                    MatchingAnswerBean matchingAnswerBean3 = JSON.parseObject(JSON.toJSONString(answers.get(2))).toJavaObject(MatchingAnswerBean.class);
                    GlideUtils.load(ivMatching3, matchingAnswerBean3.getImg());
                    answerList.add(matchingAnswerBean3.getText());
                    MatchingAnswerBean matchingAnswerBean4 = JSON.parseObject(JSON.toJSONString(answers.get(3))).toJavaObject(MatchingAnswerBean.class);
                    GlideUtils.load(ivMatching4, matchingAnswerBean4.getImg());
                    answerList.add(matchingAnswerBean4.getText());

                    matchingAnswerBeans.add(matchingAnswerBean1);
                    matchingAnswerBeans.add(matchingAnswerBean2);
                    matchingAnswerBeans.add(matchingAnswerBean3);
                    matchingAnswerBeans.add(matchingAnswerBean4);
                    views.add(ivMatching1);
                    views.add(ivMatching2);
                    views.add(ivMatching3);
                    views.add(ivMatching4);
                }

                // Shuffling decouples labels from images. For example, texts [A, B, C] may become
                // [C, A, B], so label 1 shows C while image 1 still belongs to bean A, and the
                // child must drag to match.
                Collections.shuffle(answerList);
                // labelCount always equals the number of images shown (one to four), since one
                // text was added per image.
                int labelCount = answerList.size();
                if (labelCount == 1) {

                    tvMatchingAnswer1.setText(answerList.get(0));
                    answerViews.add(tvMatchingAnswer1);
                } else if (labelCount == 2) {

                    tvMatchingAnswer1.setText(answerList.get(0));
                    answerViews.add(tvMatchingAnswer1);
                    tvMatchingAnswer2.setText(answerList.get(1));
                    answerViews.add(tvMatchingAnswer2);
                } else if (labelCount == 3) {

                    tvMatchingAnswer1.setText(answerList.get(0));
                    answerViews.add(tvMatchingAnswer1);
                    tvMatchingAnswer2.setText(answerList.get(1));
                    answerViews.add(tvMatchingAnswer2);
                    tvMatchingAnswer3.setText(answerList.get(2));
                    answerViews.add(tvMatchingAnswer3);
                } else {

                    tvMatchingAnswer1.setText(answerList.get(0));
                    answerViews.add(tvMatchingAnswer1);
                    tvMatchingAnswer2.setText(answerList.get(1));
                    answerViews.add(tvMatchingAnswer2);
                    tvMatchingAnswer3.setText(answerList.get(2));
                    answerViews.add(tvMatchingAnswer3);
                    tvMatchingAnswer4.setText(answerList.get(3));
                    answerViews.add(tvMatchingAnswer4);
                }

                // MatchingView reports how many wrong attempts it counted. The count is stored on
                // the bean and the same event string as in clickChoiceAnswer is posted, so both
                // question types notify listeners the same way.
                vMatchQuestion.setOnAnswerDoneListener(new MatchingView.OnAnswerDoneListener() {
                    @Override
                    public void answerDone(int wrongTimes) {

                        questionsBean.setWrong_times(wrongTimes);
                        EventBus.getDefault().post(new MessageEvent("闯关答题成功", questionsBean));
                    }
                });

                // Called after the labels are filled and the listener is set, so the view gets
                // final texts and can report completion.
                vMatchQuestion.setData(matchingAnswerBeans, views, answerViews, ivFinger);
            }
        } else if (questionsBean.getType() == 3) {

            // Type 3 hides both panels; any other type value leaves them as the layout defines.
            vChoiceQuestion.setVisibility(View.GONE);
            vMatchQuestion.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the wrong-tap count along with the view.
        wrongTimes = 0;
    }

    @Override
    public void onClick(View v) {

        // Dispatches by view id; the speaker replays the question audio and each button forwards
        // itself so its tag can be read.
        switch (v.getId()) {

            case R.id.v_laba:

                playQuestionAudio();
                break;
            case R.id.tv_choice_answer1:

                clickChoiceAnswer(tvChoiceAnswer1);
                break;

            case R.id.tv_choice_answer2:


                clickChoiceAnswer(tvChoiceAnswer2);
                break;

            case R.id.tv_choice_answer3:


                clickChoiceAnswer(tvChoiceAnswer3);
                break;

            case R.id.tv_choice_answer4:


                clickChoiceAnswer(tvChoiceAnswer4);
                break;
        }
    }

    /**
     * Judges a tapped choice from the bean stored in its tag; buttons without a tag are ignored.
     * is_right_answer equal to 1 marks the right choice.
     */
    private void clickChoiceAnswer(TextView textView) {

        ChoiceAnswersBean choiceAnswersBean = (ChoiceAnswersBean) textView.getTag();
        if (choiceAnswersBean != null) {

            if (choiceAnswersBean.getIs_right_answer() == 1) {

                // The count goes with the event. For example, two wrong taps and then the right
                // one post a bean with wrong_times 2.
                questionsBean.setWrong_times(wrongTimes);
                EventBus.getDefault().post(new MessageEvent("闯关答题成功", questionsBean));

                HXSound.sound().load(R.raw.ef_right_answer2).play(getActivity());
                // Backgrounds are never reset here, so earlier wrong buttons keep their wrong
                // background after the right one is tapped.
                textView.setBackground(getResources().getDrawable(R.drawable.answer_right_bg));

            } else {

                // Only wrong taps raise the count; the right tap records it without changing it.
                wrongTimes++;

                HXSound.sound().load(R.raw.ef_wrong_answer).play(getActivity());
                textView.setBackground(getResources().getDrawable(R.drawable.answer_wrong_bg));

            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the shared player so audio does not continue while the fragment is paused.
        PlayUtil.stop();
    }

    @Override
    protected void onUserInvisible() {
        // Stops audio and the speaker animation when the page is hidden. apngDrawable is checked
        // because type 2 and 3 questions never create it.
        super.onUserInvisible();
        PlayUtil.stop();
        if (apngDrawable != null) apngDrawable.stop();
    }
}
