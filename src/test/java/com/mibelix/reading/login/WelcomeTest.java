package com.mibelix.reading.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SPUtils;
import com.mibelix.reading.Jobs;
import com.mibelix.reading.R;
import com.mibelix.reading.adapter.ViewPageAdapter;
import com.mibelix.reading.index.MainActivity;
import com.mibelix.reading.model.QuestionsBean;
import com.mibelix.reading.model.TestQuestionBean;
import com.tencent.taisdk.TAIOralEvaluation;
import com.tencent.taisdk.TAIOralEvaluationData;
import com.tencent.taisdk.TAIOralEvaluationListener;
import com.tencent.taisdk.TAIOralEvaluationRet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** After a new kid: the welcome chat, the four-question test and its result. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h1200dp")
public class WelcomeTest {

    private final List<DataSource> sounds = new ArrayList<>();
    private Activity screen;
    private ActivityController<WelcomeTestActivity> testing;

    @Before
    public void device() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    /** Lets the time pass with the screen shown on a display. */
    private void idle(long millis) {
        Jobs.idle(screen.getWindow().getDecorView(), millis);
    }

    /** Runs both clocks until the condition holds (RxJava's timers and the microphone's stand-in follow the real one). */
    private void until(BooleanSupplier condition) {
        Jobs.waitFor(() -> {
            idle(16);
            return condition.getAsBoolean();
        });
    }

    private static View last(RecyclerView chat, int id) {
        return chat.getChildAt(chat.getChildCount() - 1).findViewById(id);
    }

    private static int shown(View in, String text) {
        ArrayList<View> found = new ArrayList<>();
        in.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.size();
    }

    private String text(int id) {
        ViewGroup bg = screen.findViewById(R.id.v_bg);   // its last child is the badge (each page has an unused one)
        View in = id == R.id.tv_rank ? bg.getChildAt(bg.getChildCount() - 1) : screen.getWindow().getDecorView();
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    private boolean played(int raw) {
        return sounds.contains(DataSource.toDataSource("android.resource://" + screen.getPackageName() + "/" + raw));
    }

    /** The chat of a new kid, the coupon claimed (twice), up to the test invitation. */
    private RecyclerView chat(String phone) throws Exception {
        Jobs.signIn(phone, "小乐");
        screen = Robolectric.buildActivity(WelcomeConversationActivity.class).setup().get();
        RecyclerView chat = screen.findViewById(R.id.recycleview);
        idle(1100);
        assertEquals(1, shown(chat, "小乐家长您好，我是熊猫文文"));
        idle(4000);
        last(chat, R.id.tv_get_fuli).performClick();
        last(chat, R.id.tv_get_fuli).performClick();
        idle(2100);
        return chat;
    }

    /** The test screen, opened from the chat with the microphone allowed, with the server's first questions. */
    private WelcomeTestActivity test(String phone, int questions) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        last(chat(phone), R.id.tv_test).performClick();
        until(() -> shadowOf(screen).peekNextStartedActivity() != null);   // frames as well: a pending one holds back the answer
        Intent intent = shadowOf(screen).getNextStartedActivity();
        List<QuestionsBean> list = ((TestQuestionBean) intent.getSerializableExtra("QUESTIONBEAN")).getList();
        list.subList(questions, list.size()).clear();
        testing = Robolectric.buildActivity(WelcomeTestActivity.class, intent).setup();
        screen = testing.get();
        idle(100);
        return testing.get();
    }

    private WelcomeTestActivity test(String phone) throws Exception {
        return test(phone, 4);
    }

    private TAIOralEvaluation microphone(int page) throws Exception {
        Field oral = WelcomeTestFragment.class.getDeclaredField("oral");
        oral.setAccessible(true);
        return (TAIOralEvaluation) oral.get(page(page));
    }

    private Object page(int i) {
        return ((ViewPageAdapter) ((ViewPager) screen.findViewById(R.id.vp_reading)).getAdapter()).getItem(i);
    }

    private void tap(int page, int... ids) {
        for (int id : ids) ((WelcomeTestFragment) page(page)).getView().findViewById(id).performClick();
        idle(0);
    }

    /** A line from each picture to its word (太阳, 月亮), the first one tried on the wrong word before when asked. */
    private void match(boolean wrongFirst) {
        View page = ((WelcomeTestFragment) page(1)).getView();
        TextView first = page.findViewById(R.id.tv_matching_answer1);
        View sun = first.getText().toString().equals("太阳") ? first : page.findViewById(R.id.tv_matching_answer2);
        View moon = sun == first ? page.findViewById(R.id.tv_matching_answer2) : first;
        if (wrongFirst) Jobs.drag(page.findViewById(R.id.iv_matching1), moon);
        Jobs.drag(page.findViewById(R.id.iv_matching1), sun);
        Jobs.drag(page.findViewById(R.id.iv_matching2), moon);
    }

    /** The scripted chat; the coupon claimed once; the test skipped, or refused the microphone (taken with it below). */
    @Test
    public void chatClaimsTheCouponThenSkipsOrAsksForTheMicrophone() throws Exception {
        RecyclerView chat = chat("13900002101");
        assertEquals(1, shown(chat, "领取成功，消费即减"));
        last(chat, R.id.tv_skip).performClick();
        Intent skip = shadowOf(screen).getNextStartedActivity();
        assertEquals(WelcomeTestResultActivity.class.getName(), skip.getComponent().getClassName());
        assertEquals("0 true", skip.getIntExtra("SCORE", -1) + " " + skip.getBooleanExtra("IS_SKIP", false));

        last(chat, R.id.tv_test).performClick();   // no microphone yet: it is asked for first
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("录音权限申请", ((TextView) ask.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** Choice, matching, spoken (the stand-in scores 0) and multi-choice answers; the grade counted up, reading starts there. */
    @Test
    public void fourQuestionsThenTheGradeStartsReading() throws Exception {
        WelcomeTestActivity test = test("13900002201");
        assertEquals("选一选", text(R.id.tv_title));
        tap(0, R.id.tv_judge_test_answer1);
        assertEquals("100", text(R.id.tv_rank));
        assertTrue(played(R.raw.dub_score_a));
        idle(2100);
        assertEquals("连一连", text(R.id.tv_title));
        match(false);
        idle(2100);
        assertEquals("读一读", text(R.id.tv_title));
        tap(2, R.id.iv_record_start);
        long started = System.currentTimeMillis();
        Jobs.waitFor(() -> System.currentTimeMillis() - started >= 2000);   // the screen times a recording by the clock
        tap(2, R.id.iv_record_start);
        until(() -> text(R.id.tv_rank).equals("0"));
        assertTrue(played(R.raw.dub_score_d));
        idle(2100);
        assertEquals("找一找", text(R.id.tv_title));
        tap(3, R.id.tv_info_get_test_answer1, R.id.tv_info_get_test_answer3);
        idle(2100);
        Intent done = shadowOf(test).getNextStartedActivity();
        assertEquals(6, done.getIntExtra("SCORE", -1));

        synchronized (Jobs.server().state) {   // the grade comes after the count
            screen = Robolectric.buildActivity(WelcomeTestResultActivity.class, done).setup().get();
            until(() -> screen.findViewById(R.id.v_result).getVisibility() == View.VISIBLE);
        }
        until(() -> text(R.id.tv_start).equals("推荐从 3 级开始阅读  >>"));
        assertEquals("根据阅读能力初测，孩子当前适合阅读（字词启蒙期）", text(R.id.tv_result_content));
        screen.findViewById(R.id.tv_start).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, SPUtils.getInstance().getInt("book_level"));
        assertTrue(test.isFinishing());
    }

    /** Any wrong try scores 0 and a second tap on the right answer skips no question; a spoken rank of 60 or more scores 2. */
    @Test
    public void scoresFirstTriesAndSpokenRanks() throws Exception {
        WelcomeTestActivity test = test("13900002202");
        tap(0, R.id.tv_judge_test_answer2, R.id.tv_judge_test_answer1, R.id.tv_judge_test_answer1);
        idle(2100);
        assertEquals(1, ((ViewPager) test.findViewById(R.id.vp_reading)).getCurrentItem());
        match(true);
        idle(2100);

        Field listener = TAIOralEvaluation.class.getDeclaredField("listener");   // what a scoring service would report
        listener.setAccessible(true);
        TAIOralEvaluationData data = new TAIOralEvaluationData();
        data.bEnd = true;
        TAIOralEvaluationRet ret = new TAIOralEvaluationRet();
        ret.pronAccuracy = 80;
        ret.pronCompletion = 0.9;   // 80 * 0.9 * (2 - 0.9) = 79.2
        ((TAIOralEvaluationListener) listener.get(microphone(2))).onFinalEvaluationData(data, ret);
        idle(0);
        assertEquals("79", text(R.id.tv_rank));
        assertTrue(played(R.raw.dub_score_b));
        idle(2100);

        tap(3, R.id.tv_info_get_test_answer1, R.id.tv_info_get_test_answer2, R.id.tv_info_get_test_answer3,
                R.id.tv_info_get_test_answer3);
        idle(2100);
        assertEquals(2, shadowOf(test).getNextStartedActivity().getIntExtra("SCORE", -1));
        assertNull(shadowOf(test).getNextStartedActivity());   // one result screen
    }

    /** A one-question test opens its result once that question is answered. */
    @Test
    public void oneQuestionThenTheResult() throws Exception {
        WelcomeTestActivity test = test("13900002203", 1);
        tap(0, R.id.tv_judge_test_answer1);
        idle(2100);
        assertEquals(2, shadowOf(test).getNextStartedActivity().getIntExtra("SCORE", -1));
    }

    /** A recording stopped within 2 s frees the microphone and scores nothing; one still running when the test is left ends. */
    @Test
    public void noRecordingIsLeftRunning() throws Exception {
        WelcomeTestActivity test = test("13900002204");
        tap(0, R.id.tv_judge_test_answer1);
        idle(2100);
        match(false);
        idle(2100);
        tap(2, R.id.iv_record_start, R.id.iv_record_start);
        assertFalse(microphone(2).isRecording());
        long stopped = System.currentTimeMillis();
        until(() -> System.currentTimeMillis() - stopped >= 300);   // the stopped recording's end comes in
        idle(2100);
        assertEquals(2, ((ViewPager) test.findViewById(R.id.vp_reading)).getCurrentItem());

        tap(2, R.id.iv_record_start);
        assertTrue(microphone(2).isRecording());
        test.findViewById(R.id.iv_back).performClick();
        testing.pause().stop().destroy();
        assertFalse(microphone(2).isRecording());
    }
}
