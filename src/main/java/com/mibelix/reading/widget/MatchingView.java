/*
 * A RelativeLayout where a learner drags a line from one of up to four pictures to one of up to
 * four text boxes, and the view checks whether the pair is right. setData binds each answer bean
 * to the picture and text box at the same index. onTouchEvent then stores line endpoints in four
 * float arrays and compares the drop with the bean's text, updating borders, backgrounds and
 * sounds as it goes. onDraw repaints the lines from those arrays, using per-row flags that it
 * shares with the touch code; clearLine resets a row after a miss. Once every bound row is
 * matched, checkAnswerDone passes the count of wrong drops to the listener.
 */
package com.mibelix.reading.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelix.reading.R;
import com.mibelix.reading.model.MatchingAnswerBean;
import com.blankj.utilcode.util.LogUtils;
import com.huhx0015.hxaudio.audio.HXSound;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

/**
 * 功能模块：句子配对图形控件
 */

public class MatchingView extends RelativeLayout {

    /**
     * Set by init from either constructor and used to load drawables and play sounds, so it is
     * non-null once the view is built.
     */
    private Context context;
    /**
     * Counts wrong drops across all rows. It grows by one on each mismatched drop, is never reset
     * here, and is passed to answerDone when every bound row is matched.
     */
    private int wrongTimes;

    //配对选项一
    private MatchingAnswerBean answerBean1;
    /**
     * Row 1: the bean gives the expected text, and a drag must start inside this picture, whose
     * border shows the row's state. Text box 1 is not tied to row 1; any row can be dropped on any
     * box. The fields of rows beyond the answerList size stay null.
     */
    private RoundedImageView ivMatching1;
    private TextView tvMatchingAnswer1;
    //配对选项二
    private MatchingAnswerBean answerBean2;
    /**
     * Row 2 fields, bound by setData only when at least two beans are given; otherwise they stay
     * null and every null check below skips them.
     */
    private RoundedImageView ivMatching2;
    private TextView tvMatchingAnswer2;
    //配对选项三
    private MatchingAnswerBean answerBean3;
    /**
     * Row 3 fields, bound only when at least three beans are given.
     */
    private RoundedImageView ivMatching3;
    private TextView tvMatchingAnswer3;
    //配对选项四
    private MatchingAnswerBean answerBean4;
    /**
     * Row 4 fields, bound only when the answer list has four or more beans.
     */
    private RoundedImageView ivMatching4;
    private TextView tvMatchingAnswer4;

    /**
     * Replaced by setData. Its size decides how many rows are bound and which done flags
     * checkAnswerDone requires.
     */
    private ArrayList<MatchingAnswerBean> answerList; //题目数据
    /**
     * The empty lists here are replaced by the caller's lists in setData. Index i in each list
     * belongs to the bean at index i of answerList.
     */
    private ArrayList<View> questionsView = new ArrayList<>(); //题目图片
    private ArrayList<View> answersView = new ArrayList<>(); //答案选项

    /**
     * Its animation is stopped and it is hidden at the start of every touch event, so it must be
     * set through setData before the first touch.
     */
    private ImageView fingerImageView; //手指动画视图

    /**
     * Built again on every onDraw call and read only there.
     */
    private Paint paint;
    /**
     * Raw screen coordinates of the touch, used only for hit tests against isInView, which also
     * works in screen coordinates. The line arrays instead hold coordinates in this view's own
     * space, taken from getX/getY.
     */
    private float startX, startY;
    private float endX, endY;
    /**
     * Each array is {startX, startY, endX, endY} for one row. onDraw draws a row only when all
     * four values are positive or the row's clear flag is set. clearLine zeroes all four.
     */
    private float[] line1 = new float[4];
    private float[] line2 = new float[4];
    private float[] line3 = new float[4];
    private float[] line4 = new float[4];
    /**
     * 0 means no row is being dragged, and 1–4 chooses which line array MOVE and UP update. A DOWN
     * on a picture sets it and clearLine resets it to 0. A correct drop leaves it at that row, and
     * the row's done flag then makes later events return early.
     */
    private int nowDrawLine = 0; //当前正在画的线

    /**
     * Set by clearLine so that the next onDraw still takes the drawing branch for that row, whose
     * coordinates are now zero. onTouchEvent clears all four at the start of each event.
     */
    private boolean line1Clear = false;
    private boolean line2Clear = false;
    private boolean line3Clear = false;
    private boolean line4Clear = false;

    /**
     * Right means the last drop for the row matched, so its line is drawn in the correct colour.
     * Done locks the row, so DOWN, MOVE and UP for it return at once. A match sets both flags; a
     * miss clears only Right.
     */
    private boolean isAnswer1Right = false;
    private boolean isAnswer1Done = false;
    private boolean isAnswer2Right = false;
    private boolean isAnswer2Done = false;
    private boolean isAnswer3Right = false;
    private boolean isAnswer3Done = false;
    private boolean isAnswer4Right = false;
    private boolean isAnswer4Done = false;

    //文本框 text 1~4，false表示还未安置选项
    private boolean text1HasAnswer = false;
    /**
     * Any row matched to a box marks that box. Dropping another row on a marked box then clears
     * the line, keeps the right background and does not count as a wrong drop.
     */
    private boolean text2HasAnswer = false;
    private boolean text3HasAnswer = false;
    private boolean text4HasAnswer = false;

    /**
     * The right drawable keeps a matched box marked. The wrong drawable shows while a drag hovers
     * over an unmatched box. The normal drawable is the idle look. The setters below change only
     * the ids, so a background already set stays until the next update.
     */
    private int rightAnswerBackgroundResId = R.drawable.answer_matching_right_bg;
    private int wrongAnswerBackgroundResId = R.drawable.answer_matching_wrong_bg;
    private int answerNormalBackgroundResId = R.drawable.answer_normal_bg;

    private OnAnswerDoneListener onAnswerDoneListener;

    /**
     * Both constructors call setWillNotDraw(false), because a ViewGroup such as RelativeLayout
     * skips its own onDraw by default and the lines would never be painted.
     */
    public MatchingView(Context context) {
        super(context);
        setWillNotDraw(false); //允许执行onDraw()
        init(context);
    }

    /**
     * The constructor used when the view is inflated from XML. It behaves the same as the
     * one-argument constructor.
     */
    public MatchingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        init(context);
    }

    public void setRightAnswerBackgroundResId(int rightAnswerBackgroundResId) {
        this.rightAnswerBackgroundResId = rightAnswerBackgroundResId;
    }

    public void setWrongAnswerBackgroundResId(int wrongAnswerBackgroundResId) {
        this.wrongAnswerBackgroundResId = wrongAnswerBackgroundResId;
    }

    public void setAnswerNormalBackgroundResId(int answerNormalBackgroundResId) {
        this.answerNormalBackgroundResId = answerNormalBackgroundResId;
    }

    /**
     * The listener may be left null; checkAnswerDone then skips the callback.
     */
    public void setOnAnswerDoneListener(OnAnswerDoneListener onAnswerDoneListener) {
        this.onAnswerDoneListener = onAnswerDoneListener;
    }

    private void init(Context context) {
        this.context = context;
    }

    /**
     * Binds rows by index: bean i, question view i and answer view i form row i+1, for up to four
     * rows. Precondition: answerList is not empty, both view lists have at least as many entries
     * as the rows bound, question views are RoundedImageView and answer views are TextView;
     * otherwise get or the cast throws. Calling it again resets no flag, line or wrongTimes.
     */
    public void setData(ArrayList<MatchingAnswerBean> answerList, ArrayList<View> questionsView, ArrayList<View> answersView, ImageView fingerImageView) {
        this.answerList = answerList;
        this.questionsView = questionsView;
        this.answersView = answersView;
        this.fingerImageView = fingerImageView;

        // Example: three beans bind rows 1–3 and leave the row 4 fields null. isInView then
        // rejects touches on them, and showMoveAnswerTextView and clearLine skip box 4.
        if (answerList.size() == 1) {
            answerBean1 = this.answerList.get(0);
            ivMatching1 = (RoundedImageView) this.questionsView.get(0);
            tvMatchingAnswer1 = (TextView) this.answersView.get(0);
        } else if (answerList.size() == 2) {
            answerBean1 = this.answerList.get(0);
            ivMatching1 = (RoundedImageView) this.questionsView.get(0);
            tvMatchingAnswer1 = (TextView) this.answersView.get(0);
            answerBean2 = this.answerList.get(1);
            ivMatching2 = (RoundedImageView) this.questionsView.get(1);
            tvMatchingAnswer2 = (TextView) this.answersView.get(1);
        } else if (answerList.size() == 3) {
            answerBean1 = this.answerList.get(0);
            ivMatching1 = (RoundedImageView) this.questionsView.get(0);
            tvMatchingAnswer1 = (TextView) this.answersView.get(0);
            answerBean2 = this.answerList.get(1);
            ivMatching2 = (RoundedImageView) this.questionsView.get(1);
            tvMatchingAnswer2 = (TextView) this.answersView.get(1);
            answerBean3 = this.answerList.get(2);
            ivMatching3 = (RoundedImageView) this.questionsView.get(2);
            tvMatchingAnswer3 = (TextView) this.answersView.get(2);
        } else { //4个问题
            answerBean1 = this.answerList.get(0);
            ivMatching1 = (RoundedImageView) this.questionsView.get(0);
            tvMatchingAnswer1 = (TextView) this.answersView.get(0);
            answerBean2 = this.answerList.get(1);
            ivMatching2 = (RoundedImageView) this.questionsView.get(1);
            tvMatchingAnswer2 = (TextView) this.answersView.get(1);
            answerBean3 = this.answerList.get(2);
            ivMatching3 = (RoundedImageView) this.questionsView.get(2);
            tvMatchingAnswer3 = (TextView) this.answersView.get(2);
            answerBean4 = this.answerList.get(3);
            ivMatching4 = (RoundedImageView) this.questionsView.get(3);
            tvMatchingAnswer4 = (TextView) this.answersView.get(3);
        }
    }

    /**
     * Paints up to four straight lines, one per row, over the children from the coordinates that
     * the touch handler stored. A row matched correctly uses the R.color.color_2EC989 colour, and
     * a row still being dragged uses R.color.color_FDC72F.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each frame starts from a fresh Paint in the pending colour. The width is read from the
        // dp_3 dimension, so it scales with screen density.
        paint = new Paint(); //画笔
        paint.setColor(getResources().getColor(R.color.color_FDC72F)); //设置画笔颜色
        paint.setStrokeWidth(getResources().getDimension(R.dimen.dp_3)); //设置画笔粗细

        // The row is drawn only when all four coordinates are positive, so after a DOWN on a row
        // whose end is still zero nothing shows until a MOVE sets an end point. With line1Clear
        // set, the zeroed coordinates are passed to drawLine as one point at the origin. Rows 2–4
        // use the same rule.
        if ((line1[0] > 0 && line1[1] > 0 && line1[2] > 0 && line1[3] > 0) || line1Clear) {
            // The colour is chosen again for each row, because the Paint is shared and an earlier
            // row may have left the correct colour on it.
            if (isAnswer1Right) {
                paint.setColor(getResources().getColor(R.color.color_2EC989));
            } else {
                paint.setColor(getResources().getColor(R.color.color_FDC72F));
            }
            canvas.drawLine(line1[0], line1[1], line1[2], line1[3], paint);
        }

        // Same test as row 1, using line2, line2Clear and isAnswer2Right.
        if ((line2[0] > 0 && line2[1] > 0 && line2[2] > 0 && line2[3] > 0) || line2Clear) {
            if (isAnswer2Right) {
                paint.setColor(getResources().getColor(R.color.color_2EC989));
            } else {
                paint.setColor(getResources().getColor(R.color.color_FDC72F));
            }
            canvas.drawLine(line2[0], line2[1], line2[2], line2[3], paint);
        }

        // Same test as row 1, using the row 3 array and flags.
        if ((line3[0] > 0 && line3[1] > 0 && line3[2] > 0 && line3[3] > 0) || line3Clear) {
            if (isAnswer3Right) {
                paint.setColor(getResources().getColor(R.color.color_2EC989));
            } else {
                paint.setColor(getResources().getColor(R.color.color_FDC72F));
            }
            canvas.drawLine(line3[0], line3[1], line3[2], line3[3], paint);
        }

        // Same test as row 1, using the row 4 array and flags.
        if ((line4[0] > 0 && line4[1] > 0 && line4[2] > 0 && line4[3] > 0) || line4Clear) {
            if (isAnswer4Right) {
                paint.setColor(getResources().getColor(R.color.color_2EC989));
            } else {
                paint.setColor(getResources().getColor(R.color.color_FDC72F));
            }
            canvas.drawLine(line4[0], line4[1], line4[2], line4[3], paint);
        }
    }

    //重写onTouchEvent事件，实现move移动到一个划线的效果
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //初始化手势动画
        fingerImageView.clearAnimation();
        // The hint animation is stopped and the view hidden on every event, including a DOWN
        // outside every picture.
        fingerImageView.setVisibility(GONE);

        // The clear flags from the previous clearLine are dropped before this event is handled;
        // clearLine may set one again below. invalidate only schedules a redraw, so the frame
        // shows the state left after the switch.
        line1Clear = false;
        line2Clear = false;
        line3Clear = false;
        line4Clear = false;
        // The lines change below, so onDraw runs again with them.
        invalidate();

        // Uses getAction(), so only DOWN, MOVE and UP are handled. Other actions only hide the
        // hint, reset the clear flags and redraw.
        switch (event.getAction()) {
            // DOWN: the raw point is tested against pictures 1 to 4 in order, and the first hit
            // wins. The line start is stored in local coordinates. A done row returns before
            // nowDrawLine changes. A DOWN outside every picture leaves nowDrawLine at its previous
            // value.
            case MotionEvent.ACTION_DOWN:
                startX = event.getRawX();
                startY = event.getRawY();
                LogUtils.d("MatchingView", "ACTION_DOWN startX : " + startX + ", startY : " + startY);
                // Example: picture 1 at screen (100, 300) with a measured size of 120×120 covers x
                // 100–220 and y 300–420, so a touch at raw (150, 350) starts row 1.
                if (isInView(ivMatching1, startX, startY)) {
                    if (isAnswer1Done) return true;
                    nowDrawLine = 1;
                    line1[0] = event.getX();
                    line1[1] = event.getY();
                    // The pending colour on the border marks the picture the drag starts from.
                    // clearLine turns it white again and a match turns it green.
                    ivMatching1.setBorderColor(getResources().getColor(R.color.color_FDC72F));
                } else if (isInView(ivMatching2, startX, startY)) {
                    if (isAnswer2Done) return true;
                    nowDrawLine = 2;
                    line2[0] = event.getX();
                    line2[1] = event.getY();
                    ivMatching2.setBorderColor(getResources().getColor(R.color.color_FDC72F));
                } else if (isInView(ivMatching3, startX, startY)) {
                    if (isAnswer3Done) return true;
                    nowDrawLine = 3;
                    line3[0] = event.getX();
                    line3[1] = event.getY();
                    ivMatching3.setBorderColor(getResources().getColor(R.color.color_FDC72F));
                } else if (isInView(ivMatching4, startX, startY)) {
                    if (isAnswer4Done) return true;
                    nowDrawLine = 4;
                    line4[0] = event.getX();
                    line4[1] = event.getY();
                    ivMatching4.setBorderColor(getResources().getColor(R.color.color_FDC72F));
                }
                break;
            // MOVE only extends the row chosen by DOWN. With nowDrawLine at 0 nothing changes
            // apart from the reset at the top. The end point follows the finger in local
            // coordinates, and endX/endY keep the raw point for showMoveAnswerTextView.
            case MotionEvent.ACTION_MOVE:
                endX = event.getRawX();
                endY = event.getRawY();
                LogUtils.d("MatchingView", "ACTION_MOVE endX : " + endX + ", endY : " + endY);
                if (nowDrawLine == 1) {
                    // A row finished by a correct drop keeps nowDrawLine, so later MOVEs land here
                    // and return before its kept line is changed.
                    if (isAnswer1Done) return true;
                    line1[2] = event.getX();
                    line1[3] = event.getY();
                    ivMatching1.setBorderColor(getResources().getColor(R.color.color_FDC72F));
                    // Called after endX/endY are updated, so the box under the current finger
                    // position is the one highlighted.
                    showMoveAnswerTextView();
                } else if (nowDrawLine == 2) {
                    if (isAnswer2Done) return true;
                    line2[2] = event.getX();
                    line2[3] = event.getY();
                    ivMatching2.setBorderColor(getResources().getColor(R.color.color_FDC72F));
                    showMoveAnswerTextView();
                } else if (nowDrawLine == 3) {
                    if (isAnswer3Done) return true;
                    line3[2] = event.getX();
                    line3[3] = event.getY();
                    ivMatching3.setBorderColor(getResources().getColor(R.color.color_FDC72F));
                    showMoveAnswerTextView();
                } else if (nowDrawLine == 4) {
                    if (isAnswer4Done) return true;
                    line4[2] = event.getX();
                    line4[3] = event.getY();
                    ivMatching4.setBorderColor(getResources().getColor(R.color.color_FDC72F));
                    showMoveAnswerTextView();
                }
                break;
            // UP grades the drag. The raw point picks the first text box it falls in, checked from
            // 1 to 4, and the row's bean text is compared with that box's text. The start is moved
            // to the bottom centre of the picture and, on a hit, the end to the top centre of the
            // box, so a kept line joins the two views rather than the finger positions.
            case MotionEvent.ACTION_UP:
                endX = event.getRawX();
                endY = event.getRawY();
                LogUtils.d("MatchingView", "ACTION_UP endX : " + endX + ", endY : " + endY);
                if (nowDrawLine == 1) {
                    if (isAnswer1Done) return true; //如果第1行题目已经回答完成，则返回
                    // Example: a picture with getX() 100, getY() 50, width 80 and height 120 gives
                    // a start of (140, 170). getWidth()/2 is integer division, so a width of 81
                    // also adds 40. getX/getY are relative to the picture's parent.
                    line1[0] = ivMatching1.getX() + ivMatching1.getWidth() / 2;
                    line1[1] = ivMatching1.getY() + ivMatching1.getHeight();
                    // The TextView test has no lower bound (see isInView). A release below box 1
                    // and within its horizontal range therefore counts as box 1, because box 1 is
                    // checked first.
                    if (isInView(tvMatchingAnswer1, endX, endY)) {
                        line1[2] = tvMatchingAnswer1.getX() + tvMatchingAnswer1.getWidth() / 2;
                        line1[3] = tvMatchingAnswer1.getY();
                        // A box already matched by some row rejects this drop. The line is
                        // cleared, the box keeps the right background, wrongTimes is unchanged,
                        // and the method returns before the break.
                        if (text1HasAnswer) {
                            clearLine(1);  //如果已经存在选项，则不需要修改答案框的背景颜色
                            tvMatchingAnswer1.setBackground(context.getResources().getDrawable(rightAnswerBackgroundResId));
                            return true;
                        } else {
                            // The bean text is compared with equals against the box's text turned
                            // into a String, so the two must match character for character. A null
                            // bean text would throw here.
                            if (answerBean1.getText().equals(tvMatchingAnswer1.getText().toString())) {
                                // Correct: the row is locked, the box is marked as taken, and the
                                // snapped line is kept and drawn in the correct colour from now
                                // on. checkAnswerDone then checks whether every bound row is
                                // finished.
                                isAnswer1Right = true;
                                isAnswer1Done = true;
                                text1HasAnswer = true;
                                HXSound.sound().load(R.raw.ef_right_answer2).play(context);
                                ivMatching1.setBorderColor(getResources().getColor(R.color.color_2EC989));
                                tvMatchingAnswer1.setBackground(context.getResources().getDrawable(rightAnswerBackgroundResId));
                                checkAnswerDone();
                            } else {
                                // Miss: wrongTimes grows by one, a sound plays, and clearLine
                                // removes the line and ends the drag. The row stays open for
                                // another try.
                                isAnswer1Right = false;
                                wrongTimes++;
                                HXSound.sound().load(R.raw.ef_wrong_answer).play(context);
                                ivMatching1.setBorderColor(getResources().getColor(R.color.color_FDC72F));
                                tvMatchingAnswer1.setBackground(context.getResources().getDrawable(wrongAnswerBackgroundResId));
                                clearLine(1);
                            }
                        }
                    } else if (isInView(tvMatchingAnswer2, endX, endY)) {
                        // Same snapping as for box 1, with the end at the top centre of box 2. A
                        // drop on this box can still match row 1 if the texts are equal.
                        line1[2] = tvMatchingAnswer2.getX() + tvMatchingAnswer2.getWidth() / 2;
                        line1[3] = tvMatchingAnswer2.getY();
                        if (text2HasAnswer) {
                            clearLine(1);  //如果已经存在选项，则不需要修改答案框的背景颜色
                            tvMatchingAnswer2.setBackground(context.getResources().getDrawable(rightAnswerBackgroundResId));
                            return true;
                        } else {
                            if (answerBean1.getText().equals(tvMatchingAnswer2.getText().toString())) {
                                isAnswer1Right = true;
                                isAnswer1Done = true;
                                text2HasAnswer = true;
                                HXSound.sound().load(R.raw.ef_right_answer2).play(context);
                                ivMatching1.setBorderColor(getResources().getColor(R.color.color_2EC989));
                                tvMatchingAnswer2.setBackground(context.getResources().getDrawable(rightAnswerBackgroundResId));
                                checkAnswerDone();
                            } else {
                                isAnswer1Right = false;
                                wrongTimes++;
                                HXSound.sound().load(R.raw.ef_wrong_answer).play(context);
                                ivMatching1.setBorderColor(getResources().getColor(R.color.color_FDC72F));
                                tvMatchingAnswer2.setBackground(context.getResources().getDrawable(wrongAnswerBackgroundResId));
                                clearLine(1);
                            }
                        }
                    } else if (isInView(tvMatchingAnswer3, endX, endY)) {
                        // Box 3 for row 1 follows the same steps; the flag that is checked and set
                        // is text3HasAnswer.
                        line1[2] = tvMatchingAnswer3.getX() + tvMatchingAnswer3.getWidth() / 2;
                        line1[3] = tvMatchingAnswer3.getY();
                        if (text3HasAnswer) {
                            clearLine(1);  //如果已经存在选项，则不需要修改答案框的背景颜色
                            tvMatchingAnswer3.setBackground(context.getResources().getDrawable(rightAnswerBackgroundResId));
                            return true;
                        } else {
                            if (answerBean1.getText().equals(tvMatchingAnswer3.getText().toString())) {
                                isAnswer1Right = true;
                                isAnswer1Done = true;
                                text3HasAnswer = true;
                                HXSound.sound().load(R.raw.ef_right_answer2).play(context);
                                ivMatching1.setBorderColor(getResources().getColor(R.color.color_2EC989));
                                tvMatchingAnswer3.setBackground(context.getResources().getDrawable(rightAnswerBackgroundResId));
                                checkAnswerDone();
                            } else {
                                isAnswer1Right = false;
                                wrongTimes++;
                                HXSound.sound().load(R.raw.ef_wrong_answer).play(context);
                                ivMatching1.setBorderColor(getResources().getColor(R.color.color_FDC72F));
                                tvMatchingAnswer3.setBackground(context.getResources().getDrawable(wrongAnswerBackgroundResId));
                                clearLine(1);
                            }
                        }
                    } else if (isInView(tvMatchingAnswer4, endX, endY)) {
                        // Box 4 for row 1 is the last box tested. Reaching it means boxes 1–3 did
                        // not contain the raw point.
                        line1[2] = tvMatchingAnswer4.getX() + tvMatchingAnswer4.getWidth() / 2;
                        line1[3] = tvMatchingAnswer4.getY();
                        if (text4HasAnswer) {
                            clearLine(1);  //如果已经存在选项，则不需要修改答案框的背景颜色
                            tvMatchingAnswer4.setBackground(context.getResources().getDrawable(rightAnswerBackgroundResId));
                            return true;
                        } else {
                            if (answerBean1.getText().equals(tvMatchingAnswer4.getText().toString())) {
                                isAnswer1Right = true;
                                isAnswer1Done = true;
                                text4HasAnswer = true;
                                HXSound.sound().load(R.raw.ef_right_answer2).play(context);
                                ivMatching1.setBorderColor(getResources().getColor(R.color.color_2EC989));
                                tvMatchingAnswer4.setBackground(context.getResources().getDrawable(rightAnswerBackgroundResId));
                                checkAnswerDone();
                            } else {
                                isAnswer1Right = false;
                                wrongTimes++;
                                HXSound.sound().load(R.raw.ef_wrong_answer).play(context);
                                ivMatching1.setBorderColor(getResources().getColor(R.color.color_FDC72F));
                                tvMatchingAnswer4.setBackground(context.getResources().getDrawable(wrongAnswerBackgroundResId));
                                clearLine(1);
                            }
                        }
                    } else {
                        // A release outside every text box removes the line without counting a
                        // wrong drop.
                        clearLine(1);
                    }
                } else if (nowDrawLine == 2) {
                    if (isAnswer2Done) return true; //如果第2行题目已经回答完成，则返回
                    // Row 2 follows the same steps as row 1, using line2, answerBean2 and
                    // ivMatching2. Any of the four boxes may hold its answer, and a box row 1
                    // already took is refused.
                    line2[0] = ivMatching2.getX() + ivMatching2.getWidth() / 2;
                    line2[1] = ivMatching2.getY() + ivMatching2.getHeight();
                    if (isInView(tvMatchingAnswer1, endX, endY)) {
                        line2[2] = tvMatchingAnswer1.getX() + tvMatchingAnswer1.getWidth() / 2;
                        line2[3] = tvMatchingAnswer1.getY();
                        if (text1HasAnswer) {
                            clearLine(2);  //如果已经存在选项，则不需要修改答案框的背景颜色
                            tvMatchingAnswer1.setBackground(context.getResources().getDrawable(rightAnswerBackgroundResId));
                            return true;
                        } else {
                            // Example: if bean 2's text equals box 1's text, box 1 becomes taken.
                            // A later row dropped on box 1 then goes through the text1HasAnswer
                            // branch and is refused without a penalty.
                            if (answerBean2.getText().equals(tvMatchingAnswer1.getText().toString())) {
                                isAnswer2Right = true;
                                isAnswer2Done = true;
                                text1HasAnswer = true;
                                HXSound.sound().load(R.raw.ef_right_answer2).play(context);
                                ivMatching2.setBorderColor(getResources().getColor(R.color.color_2EC989));
                                tvMatchingAnswer1.setBackground(context.getResources().getDrawable(rightAnswerBackgroundResId));
                                checkAnswerDone();
                            } else {
                                isAnswer2Right = false;
                                // Each miss counts here no matter which row or box is involved, so
                                // wrongTimes is a total for the whole exercise.
                                wrongTimes++;
                                HXSound.sound().load(R.raw.ef_wrong_answer).play(context);
                                ivMatching2.setBorderColor(getResources().getColor(R.color.color_FDC72F));
                                tvMatchingAnswer1.setBackground(context.getResources().getDrawable(wrongAnswerBackgroundResId));
                                clearLine(2);
                            }
                        }
                    } else if (isInView(tvMatchingAnswer2, endX, endY)) {
                        line2[2] = tvMatchingAnswer2.getX() + tvMatchingAnswer2.getWidth() / 2;
                        line2[3] = tvMatchingAnswer2.getY();
                        if (text2HasAnswer) {
                            clearLine(2);  //如果已经存在选项，则不需要修改答案框的背景颜色
                            tvMatchingAnswer2.setBackground(context.getResources().getDrawable(rightAnswerBackgroundResId));
                            return true;
                        } else {
                            if (answerBean2.getText().equals(tvMatchingAnswer2.getText().toString())) {
                                isAnswer2Right = true;
                                isAnswer2Done = true;
                                text2HasAnswer = true;
                                HXSound.sound().load(R.raw.ef_right_answer2).play(context);
                                ivMatching2.setBorderColor(getResources().getColor(R.color.color_2EC989));
                                tvMatchingAnswer2.setBackground(context.getResources().getDrawable(rightAnswerBackgroundResId));
                                checkAnswerDone();
                            } else {
                                isAnswer2Right = false;
                                wrongTimes++;
                                HXSound.sound().load(R.raw.ef_wrong_answer).play(context);
                                ivMatching2.setBorderColor(getResources().getColor(R.color.color_FDC72F));
                                tvMatchingAnswer2.setBackground(context.getResources().getDrawable(wrongAnswerBackgroundResId));
                                clearLine(2);
                            }
                        }
                    } else if (isInView(tvMatchingAnswer3, endX, endY)) {
                        line2[2] = tvMatchingAnswer3.getX() + tvMatchingAnswer3.getWidth() / 2;
                        line2[3] = tvMatchingAnswer3.getY();
                        if (text3HasAnswer) {
                            clearLine(2);  //如果已经存在选项，则不需要修改答案框的背景颜色
                            tvMatchingAnswer3.setBackground(context.getResources().getDrawable(rightAnswerBackgroundResId));
                            return true;
                        } else {
                            if (answerBean2.getText().equals(tvMatchingAnswer3.getText().toString())) {
                                isAnswer2Right = true;
                                isAnswer2Done = true;
                                text3HasAnswer = true;
                                HXSound.sound().load(R.raw.ef_right_answer2).play(context);
                                ivMatching2.setBorderColor(getResources().getColor(R.color.color_2EC989));
                                tvMatchingAnswer3.setBackground(context.getResources().getDrawable(rightAnswerBackgroundResId));
                                checkAnswerDone();
                            } else {
                                isAnswer2Right = false;
                                wrongTimes++;
                                HXSound.sound().load(R.raw.ef_wrong_answer).play(context);
                                ivMatching2.setBorderColor(getResources().getColor(R.color.color_FDC72F));
                                tvMatchingAnswer3.setBackground(context.getResources().getDrawable(wrongAnswerBackgroundResId));
                                clearLine(2);
                            }
                        }
                    } else if (isInView(tvMatchingAnswer4, endX, endY)) {
                        line2[2] = tvMatchingAnswer4.getX() + tvMatchingAnswer4.getWidth() / 2;
                        line2[3] = tvMatchingAnswer4.getY();
                        if (text4HasAnswer) {
                            clearLine(2);  //如果已经存在选项，则不需要修改答案框的背景颜色
                            tvMatchingAnswer4.setBackground(context.getResources().getDrawable(rightAnswerBackgroundResId));
                            return true;
                        } else {
                            if (answerBean2.getText().equals(tvMatchingAnswer4.getText().toString())) {
                                isAnswer2Right = true;
                                isAnswer2Done = true;
                                text4HasAnswer = true;
                                HXSound.sound().load(R.raw.ef_right_answer2).play(context);
                                ivMatching2.setBorderColor(getResources().getColor(R.color.color_2EC989));
                                tvMatchingAnswer4.setBackground(context.getResources().getDrawable(rightAnswerBackgroundResId));
                                checkAnswerDone();
                            } else {
                                isAnswer2Right = false;
                                wrongTimes++;
                                HXSound.sound().load(R.raw.ef_wrong_answer).play(context);
                                ivMatching2.setBorderColor(getResources().getColor(R.color.color_FDC72F));
                                tvMatchingAnswer4.setBackground(context.getResources().getDrawable(wrongAnswerBackgroundResId));
                                clearLine(2);
                            }
                        }
                    } else {
                        // As for row 1, a release outside every box only clears row 2.
                        clearLine(2);
                    }
                } else if (nowDrawLine == 3) {
                    if (isAnswer3Done) return true; //如果第3行题目已经回答完成，则返回
                    // Row 3 repeats the same steps with line3, answerBean3 and ivMatching3. The
                    // release point, not the line end, decides which box is tested.
                    line3[0] = ivMatching3.getX() + ivMatching3.getWidth() / 2;
                    line3[1] = ivMatching3.getY() + ivMatching3.getHeight();
                    if (isInView(tvMatchingAnswer1, endX, endY)) {
                        line3[2] = tvMatchingAnswer1.getX() + tvMatchingAnswer1.getWidth() / 2;
                        line3[3] = tvMatchingAnswer1.getY();
                        if (text1HasAnswer) {
                            clearLine(3);  //如果已经存在选项，则不需要修改答案框的背景颜色
                            tvMatchingAnswer1.setBackground(context.getResources().getDrawable(rightAnswerBackgroundResId));
                            return true;
                        } else {
                            if (answerBean3.getText().equals(tvMatchingAnswer1.getText().toString())) {
                                isAnswer3Right = true;
                                isAnswer3Done = true;
                                text1HasAnswer = true;
                                HXSound.sound().load(R.raw.ef_right_answer2).play(context);
                                ivMatching3.setBorderColor(getResources().getColor(R.color.color_2EC989));
                                tvMatchingAnswer1.setBackground(context.getResources().getDrawable(rightAnswerBackgroundResId));
                                checkAnswerDone();
                            } else {
                                isAnswer3Right = false;
                                // Example: two misses on row 3 and one on row 1 before every row
                                // is matched give answerDone(3).
                                wrongTimes++;
                                HXSound.sound().load(R.raw.ef_wrong_answer).play(context);
                                ivMatching3.setBorderColor(getResources().getColor(R.color.color_FDC72F));
                                tvMatchingAnswer1.setBackground(context.getResources().getDrawable(wrongAnswerBackgroundResId));
                                clearLine(3);
                            }
                        }
                    } else if (isInView(tvMatchingAnswer2, endX, endY)) {
                        line3[2] = tvMatchingAnswer2.getX() + tvMatchingAnswer2.getWidth() / 2;
                        line3[3] = tvMatchingAnswer2.getY();
                        if (text2HasAnswer) {
                            clearLine(3);  //如果已经存在选项，则不需要修改答案框的背景颜色
                            tvMatchingAnswer2.setBackground(context.getResources().getDrawable(rightAnswerBackgroundResId));
                            return true;
                        } else {
                            if (answerBean3.getText().equals(tvMatchingAnswer2.getText().toString())) {
                                isAnswer3Right = true;
                                isAnswer3Done = true;
                                text2HasAnswer = true;
                                HXSound.sound().load(R.raw.ef_right_answer2).play(context);
                                ivMatching3.setBorderColor(getResources().getColor(R.color.color_2EC989));
                                tvMatchingAnswer2.setBackground(context.getResources().getDrawable(rightAnswerBackgroundResId));
                                checkAnswerDone();
                            } else {
                                isAnswer3Right = false;
                                wrongTimes++;
                                HXSound.sound().load(R.raw.ef_wrong_answer).play(context);
                                ivMatching3.setBorderColor(getResources().getColor(R.color.color_FDC72F));
                                tvMatchingAnswer2.setBackground(context.getResources().getDrawable(wrongAnswerBackgroundResId));
                                clearLine(3);
                            }
                        }
                    } else if (isInView(tvMatchingAnswer3, endX, endY)) {
                        line3[2] = tvMatchingAnswer3.getX() + tvMatchingAnswer3.getWidth() / 2;
                        line3[3] = tvMatchingAnswer3.getY();
                        if (text3HasAnswer) {
                            clearLine(3);  //如果已经存在选项，则不需要修改答案框的背景颜色
                            tvMatchingAnswer3.setBackground(context.getResources().getDrawable(rightAnswerBackgroundResId));
                            return true;
                        } else {
                            if (answerBean3.getText().equals(tvMatchingAnswer3.getText().toString())) {
                                isAnswer3Right = true;
                                isAnswer3Done = true;
                                text3HasAnswer = true;
                                HXSound.sound().load(R.raw.ef_right_answer2).play(context);
                                ivMatching3.setBorderColor(getResources().getColor(R.color.color_2EC989));
                                tvMatchingAnswer3.setBackground(context.getResources().getDrawable(rightAnswerBackgroundResId));
                                checkAnswerDone();
                            } else {
                                isAnswer3Right = false;
                                wrongTimes++;
                                HXSound.sound().load(R.raw.ef_wrong_answer).play(context);
                                ivMatching3.setBorderColor(getResources().getColor(R.color.color_FDC72F));
                                tvMatchingAnswer3.setBackground(context.getResources().getDrawable(wrongAnswerBackgroundResId));
                                clearLine(3);
                            }
                        }
                    } else if (isInView(tvMatchingAnswer4, endX, endY)) {
                        line3[2] = tvMatchingAnswer4.getX() + tvMatchingAnswer4.getWidth() / 2;
                        line3[3] = tvMatchingAnswer4.getY();
                        if (text4HasAnswer) {
                            clearLine(3);  //如果已经存在选项，则不需要修改答案框的背景颜色
                            tvMatchingAnswer4.setBackground(context.getResources().getDrawable(rightAnswerBackgroundResId));
                            return true;
                        } else {
                            if (answerBean3.getText().equals(tvMatchingAnswer4.getText().toString())) {
                                isAnswer3Right = true;
                                isAnswer3Done = true;
                                text4HasAnswer = true;
                                HXSound.sound().load(R.raw.ef_right_answer2).play(context);
                                ivMatching3.setBorderColor(getResources().getColor(R.color.color_2EC989));
                                tvMatchingAnswer4.setBackground(context.getResources().getDrawable(rightAnswerBackgroundResId));
                                checkAnswerDone();
                            } else {
                                isAnswer3Right = false;
                                wrongTimes++;
                                HXSound.sound().load(R.raw.ef_wrong_answer).play(context);
                                ivMatching3.setBorderColor(getResources().getColor(R.color.color_FDC72F));
                                tvMatchingAnswer4.setBackground(context.getResources().getDrawable(wrongAnswerBackgroundResId));
                                clearLine(3);
                            }
                        }
                    } else {
                        // Row 3 released outside every box: the line is removed with no penalty.
                        clearLine(3);
                    }
                } else if (nowDrawLine == 4) {
                    if (isAnswer4Done) return true; //如果第4行题目已经回答完成，则返回
                    // Row 4 repeats the steps with line4, answerBean4 and ivMatching4. It is
                    // reachable only when a fourth picture was bound, because DOWN needs
                    // isInView(ivMatching4) to pass.
                    line4[0] = ivMatching4.getX() + ivMatching4.getWidth() / 2;
                    line4[1] = ivMatching4.getY() + ivMatching4.getHeight();
                    if (isInView(tvMatchingAnswer1, endX, endY)) {
                        line4[2] = tvMatchingAnswer1.getX() + tvMatchingAnswer1.getWidth() / 2;
                        line4[3] = tvMatchingAnswer1.getY();
                        if (text1HasAnswer) {
                            clearLine(4);  //如果已经存在选项，则不需要修改答案框的背景颜色
                            tvMatchingAnswer1.setBackground(context.getResources().getDrawable(rightAnswerBackgroundResId));
                            return true;
                        } else {
                            if (answerBean4.getText().equals(tvMatchingAnswer1.getText().toString())) {
                                isAnswer4Right = true;
                                isAnswer4Done = true;
                                text1HasAnswer = true;
                                HXSound.sound().load(R.raw.ef_right_answer2).play(context);
                                ivMatching4.setBorderColor(getResources().getColor(R.color.color_2EC989));
                                tvMatchingAnswer1.setBackground(context.getResources().getDrawable(rightAnswerBackgroundResId));
                                checkAnswerDone();
                            } else {
                                isAnswer4Right = false;
                                wrongTimes++;
                                HXSound.sound().load(R.raw.ef_wrong_answer).play(context);
                                ivMatching4.setBorderColor(getResources().getColor(R.color.color_FDC72F));
                                tvMatchingAnswer1.setBackground(context.getResources().getDrawable(wrongAnswerBackgroundResId));
                                clearLine(4);
                            }
                        }
                    } else if (isInView(tvMatchingAnswer2, endX, endY)) {
                        line4[2] = tvMatchingAnswer2.getX() + tvMatchingAnswer2.getWidth() / 2;
                        line4[3] = tvMatchingAnswer2.getY();
                        if (text2HasAnswer) {
                            clearLine(4);  //如果已经存在选项，则不需要修改答案框的背景颜色
                            tvMatchingAnswer2.setBackground(context.getResources().getDrawable(rightAnswerBackgroundResId));
                            return true;
                        } else {
                            if (answerBean4.getText().equals(tvMatchingAnswer2.getText().toString())) {
                                isAnswer4Right = true;
                                isAnswer4Done = true;
                                text2HasAnswer = true;
                                HXSound.sound().load(R.raw.ef_right_answer2).play(context);
                                ivMatching4.setBorderColor(getResources().getColor(R.color.color_2EC989));
                                tvMatchingAnswer2.setBackground(context.getResources().getDrawable(rightAnswerBackgroundResId));
                                checkAnswerDone();
                            } else {
                                isAnswer4Right = false;
                                wrongTimes++;
                                HXSound.sound().load(R.raw.ef_wrong_answer).play(context);
                                ivMatching4.setBorderColor(getResources().getColor(R.color.color_FDC72F));
                                tvMatchingAnswer2.setBackground(context.getResources().getDrawable(wrongAnswerBackgroundResId));
                                clearLine(4);
                            }
                        }
                    } else if (isInView(tvMatchingAnswer3, endX, endY)) {
                        line4[2] = tvMatchingAnswer3.getX() + tvMatchingAnswer3.getWidth() / 2;
                        line4[3] = tvMatchingAnswer3.getY();
                        if (text3HasAnswer) {
                            clearLine(4);  //如果已经存在选项，则不需要修改答案框的背景颜色
                            tvMatchingAnswer3.setBackground(context.getResources().getDrawable(rightAnswerBackgroundResId));
                            return true;
                        } else {
                            if (answerBean4.getText().equals(tvMatchingAnswer3.getText().toString())) {
                                isAnswer4Right = true;
                                isAnswer4Done = true;
                                text3HasAnswer = true;
                                HXSound.sound().load(R.raw.ef_right_answer2).play(context);
                                ivMatching4.setBorderColor(getResources().getColor(R.color.color_2EC989));
                                tvMatchingAnswer3.setBackground(context.getResources().getDrawable(rightAnswerBackgroundResId));
                                checkAnswerDone();
                            } else {
                                isAnswer4Right = false;
                                wrongTimes++;
                                HXSound.sound().load(R.raw.ef_wrong_answer).play(context);
                                ivMatching4.setBorderColor(getResources().getColor(R.color.color_FDC72F));
                                tvMatchingAnswer3.setBackground(context.getResources().getDrawable(wrongAnswerBackgroundResId));
                                clearLine(4);
                            }
                        }
                    } else if (isInView(tvMatchingAnswer4, endX, endY)) {
                        line4[2] = tvMatchingAnswer4.getX() + tvMatchingAnswer4.getWidth() / 2;
                        line4[3] = tvMatchingAnswer4.getY();
                        if (text4HasAnswer) {
                            clearLine(4);  //如果已经存在选项，则不需要修改答案框的背景颜色
                            tvMatchingAnswer4.setBackground(context.getResources().getDrawable(rightAnswerBackgroundResId));
                            return true;
                        } else {
                            // A match here is what completes a four-row exercise when rows 1–3 are
                            // already done; checkAnswerDone below then fires the listener.
                            if (answerBean4.getText().equals(tvMatchingAnswer4.getText().toString())) {
                                isAnswer4Right = true;
                                isAnswer4Done = true;
                                text4HasAnswer = true;
                                HXSound.sound().load(R.raw.ef_right_answer2).play(context);
                                ivMatching4.setBorderColor(getResources().getColor(R.color.color_2EC989));
                                tvMatchingAnswer4.setBackground(context.getResources().getDrawable(rightAnswerBackgroundResId));
                                checkAnswerDone();
                            } else {
                                isAnswer4Right = false;
                                wrongTimes++;
                                HXSound.sound().load(R.raw.ef_wrong_answer).play(context);
                                ivMatching4.setBorderColor(getResources().getColor(R.color.color_FDC72F));
                                tvMatchingAnswer4.setBackground(context.getResources().getDrawable(wrongAnswerBackgroundResId));
                                clearLine(4);
                            }
                        }
                    } else {
                        // Row 4 released outside every box: the line is cleared without counting a
                        // miss.
                        clearLine(4);
                    }
                }
                // Every handled action reaches the return below, and so do the early returns for
                // done rows, so each event is consumed.
                break;
        }
        // Returning true for DOWN makes Android send the later MOVE and UP events of the gesture
        // to this view; without it the drag would never reach the UP branch.
        return true;
    }

    /**
     * Called only after a correct drop. The answer list size decides which done flags must all be
     * set, and any size other than 1–3 requires all four. Example: with three items, rows 1 and 3
     * done and row 2 open, the size-3 branch fails, and so does the last branch, because
     * isAnswer4Done is false.
     */
    private void checkAnswerDone() {
        boolean done = false;
        if (answerList.size() == 1 && isAnswer1Done) {
            done = true;
        } else if (answerList.size() == 2 && isAnswer1Done && isAnswer2Done) {
            done = true;
        } else if (answerList.size() == 3 && isAnswer1Done && isAnswer2Done && isAnswer3Done) {
            done = true;
        } else if (isAnswer1Done && isAnswer2Done && isAnswer3Done && isAnswer4Done) {
            done = true;
        }
        // The listener gets the total of wrong drops; nothing is reported while a row is still
        // open.
        if (done && onAnswerDoneListener != null) {
            onAnswerDoneListener.answerDone(wrongTimes);
        }
    }

    //move 移动划线时，根据移动点是否落在文本框内更新各文本框的背景，已有选项的文本框保持正确背景
    private void showMoveAnswerTextView() {
        // The null check skips box 1 only before setData; boxes 2–4 can stay null when fewer beans
        // are bound.
        if (tvMatchingAnswer1 != null) {
            if (isInView(tvMatchingAnswer1, endX, endY)) {
                if (text1HasAnswer) {
                    tvMatchingAnswer1.setBackground(context.getResources().getDrawable(rightAnswerBackgroundResId));
                } else {
                    tvMatchingAnswer1.setBackground(context.getResources().getDrawable(wrongAnswerBackgroundResId));
                }
            } else {
                if (text1HasAnswer) {
                    tvMatchingAnswer1.setBackground(context.getResources().getDrawable(rightAnswerBackgroundResId));
                } else {
                    tvMatchingAnswer1.setBackground(context.getResources().getDrawable(answerNormalBackgroundResId));
                }
            }
        }

        // Same rules as box 1, for box 2.
        if (tvMatchingAnswer2 != null) {
            if (isInView(tvMatchingAnswer2, endX, endY)) {
                if (text2HasAnswer) {
                    tvMatchingAnswer2.setBackground(context.getResources().getDrawable(rightAnswerBackgroundResId));
                } else {
                    tvMatchingAnswer2.setBackground(context.getResources().getDrawable(wrongAnswerBackgroundResId));
                }
            } else {
                if (text2HasAnswer) {
                    tvMatchingAnswer2.setBackground(context.getResources().getDrawable(rightAnswerBackgroundResId));
                } else {
                    tvMatchingAnswer2.setBackground(context.getResources().getDrawable(answerNormalBackgroundResId));
                }
            }
        }

        // Same rules as box 1, for box 3.
        if (tvMatchingAnswer3 != null) {
            if (isInView(tvMatchingAnswer3, endX, endY)) {
                if (text3HasAnswer) {
                    tvMatchingAnswer3.setBackground(context.getResources().getDrawable(rightAnswerBackgroundResId));
                } else {
                    tvMatchingAnswer3.setBackground(context.getResources().getDrawable(wrongAnswerBackgroundResId));
                }
            } else {
                if (text3HasAnswer) {
                    tvMatchingAnswer3.setBackground(context.getResources().getDrawable(rightAnswerBackgroundResId));
                } else {
                    tvMatchingAnswer3.setBackground(context.getResources().getDrawable(answerNormalBackgroundResId));
                }
            }
        }

        // Same rules as box 1, for box 4, which is null unless four beans were bound.
        if (tvMatchingAnswer4 != null) {
            if (isInView(tvMatchingAnswer4, endX, endY)) {
                if (text4HasAnswer) {
                    tvMatchingAnswer4.setBackground(context.getResources().getDrawable(rightAnswerBackgroundResId));
                } else {
                    tvMatchingAnswer4.setBackground(context.getResources().getDrawable(wrongAnswerBackgroundResId));
                }
            } else {
                if (text4HasAnswer) {
                    tvMatchingAnswer4.setBackground(context.getResources().getDrawable(rightAnswerBackgroundResId));
                } else {
                    tvMatchingAnswer4.setBackground(context.getResources().getDrawable(answerNormalBackgroundResId));
                }
            }
        }
    }

    //中止当前的行
    private void clearLine(int nowDrawLine) {
        // The parameter has the same name as the field. The field is reset first, so the MOVE and
        // UP events that follow change no line until a new DOWN on a picture picks a row; the
        // parameter still chooses which row to clear.
        this.nowDrawLine = 0;
        if (nowDrawLine == 1) {
            // Zeroing the coordinates makes the positive-coordinate test in onDraw fail for this
            // row. The clear flag keeps its branch running for the frame after the clear.
            line1Clear = true;
            line1[0] = 0;
            line1[1] = 0;
            line1[2] = 0;
            line1[3] = 0;
            // This reads ivMatching1 without a null check, so clearLine may only be called for a
            // bound row. The touch handler calls it only for the row that DOWN picked, and that
            // needs a bound picture.
            ivMatching1.setBorderColor(getResources().getColor(R.color.white));
        } else if (nowDrawLine == 2) {
            line2Clear = true;
            line2[0] = 0;
            line2[1] = 0;
            line2[2] = 0;
            line2[3] = 0;
            ivMatching2.setBorderColor(getResources().getColor(R.color.white));
        } else if (nowDrawLine == 3) {
            line3Clear = true;
            line3[0] = 0;
            line3[1] = 0;
            line3[2] = 0;
            line3[3] = 0;
            ivMatching3.setBorderColor(getResources().getColor(R.color.white));
        } else if (nowDrawLine == 4) {
            line4Clear = true;
            line4[0] = 0;
            line4[1] = 0;
            line4[2] = 0;
            line4[3] = 0;
            ivMatching4.setBorderColor(getResources().getColor(R.color.white));
        }
        // After any clear, each bound box goes back to its resting look: the right drawable if
        // some row matched it, otherwise the normal one. This removes the hover highlight left by
        // showMoveAnswerTextView.
        if (tvMatchingAnswer1 != null) {
            if (text1HasAnswer) {
                tvMatchingAnswer1.setBackground(context.getResources().getDrawable(rightAnswerBackgroundResId));
            } else {
                tvMatchingAnswer1.setBackground(context.getResources().getDrawable(answerNormalBackgroundResId));
            }
        }

        if (tvMatchingAnswer2 != null) {
            if (text2HasAnswer) {
                tvMatchingAnswer2.setBackground(context.getResources().getDrawable(rightAnswerBackgroundResId));
            } else {
                tvMatchingAnswer2.setBackground(context.getResources().getDrawable(answerNormalBackgroundResId));
            }
        }

        if (tvMatchingAnswer3 != null) {
            if (text3HasAnswer) {
                tvMatchingAnswer3.setBackground(context.getResources().getDrawable(rightAnswerBackgroundResId));
            } else {
                tvMatchingAnswer3.setBackground(context.getResources().getDrawable(answerNormalBackgroundResId));
            }
        }

        if (tvMatchingAnswer4 != null) {
            if (text4HasAnswer) {
                tvMatchingAnswer4.setBackground(context.getResources().getDrawable(rightAnswerBackgroundResId));
            } else {
                tvMatchingAnswer4.setBackground(context.getResources().getDrawable(answerNormalBackgroundResId));
            }
        }
    }

    /**
     * Hit test in screen coordinates, with the view's position from getLocationOnScreen and its
     * measured size. A null view returns false, so unbound rows never match. Example: a box at
     * screen (200, 600) with a measured width of 150 has a right edge of 350. A point (260, 900)
     * counts as inside a TextView, but for a picture 120 high the bottom is 720, so it misses.
     */
    private boolean isInView(View view, float x, float y) {
        if (view == null)
            return false;

        int[] location = new int[2];
        // getLocationOnScreen and the event's getRawX/getRawY are both screen coordinates, so the
        // two can be compared directly.
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();

        // Logs on every call, so one MOVE can log up to four times through showMoveAnswerTextView.
        LogUtils.dTag("MatchingView isInView : left :" + left + ", top :" + top + ", right:" + right + ", bottom : " + bottom);

        // RoundedImageView is an ImageView, not a TextView, so pictures use the full rectangle and
        // only the answer boxes take the open-bottomed test.
        if (view instanceof TextView) {
            //文本框不限制下边界，只判断上边界和左右范围
            if (y >= top && x >= left && x <= right) {
                return true;
            }
        } else {
            if (y >= top && y <= bottom && x >= left && x <= right) {
                return true;
            }
        }
        return false;
    }

    /**
     * The caller implements this to learn that the exercise is complete; answerDone receives the
     * number of wrong drops made since the view was created.
     */
    public interface OnAnswerDoneListener {
        void answerDone(int wrongTimes);
    }

}
