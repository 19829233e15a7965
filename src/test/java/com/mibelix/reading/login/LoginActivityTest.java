/*
 * Robolectric tests, on a 640×360 landscape screen, of phone login against the test server and of
 * the profile screens that a new user then fills in. The first test picks a country code, sends
 * and counts down an SMS code, opens both agreement pages, and logs in a new user who is sent to
 * the name screen. The second test checks input refusals, and checks that a known user is returned
 * through an EventBus `MessageEvent` naming the saved page. The third test chains the name, gender
 * and birthday screens by building each from the intent the previous one started, and ends with
 * the kid stored both locally and on the server.
 */
package com.mibelix.reading.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mibelix.reading.Jobs;
import com.mibelix.reading.R;
import com.mibelix.reading.eventbus.MessageEvent;
import com.mibelix.reading.index.Screens;
import com.mibelix.reading.model.KidBean;
import com.mibelix.reading.server.State;
import com.mibelix.reading.utils.AppUtils;
import com.mibelix.reading.utils.SPUserUtils;
import com.ycuwq.datepicker.date.DatePicker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Login and, for a new user, the kid's profile (its edit mode is followed from the profile screen in UserInfoActivityTest). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class LoginActivityTest {

    /** What the login posts to the home screen. */
    public static class Home {
        /**
         * The actions of the posted events, in the order received.
         */
        final List<String> pages = new ArrayList<>();

        @Subscribe
        public void on(MessageEvent event) {
            pages.add(event.getAction());
        }
    }

    /**
     * Without this, registering in a later test would deliver the leftover sticky event at once.
     */
    @After
    public void dropStickyKid() {
        EventBus.getDefault().removeAllStickyEvents();   // the gender screen's, never removed by the app
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns and removes the next started intent, or null when the click started nothing, so a
     * later call sees only newer starts.
     */
    private static Intent click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Counts live countdown threads; the first test compares this count before and after its
     * screen exists.
     */
    private static long countdowns() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof LoginActivity.LoginTimeThread).count();
    }

    /** A Hong Kong number: its code picked, the SMS sent and counted down, the agreement read and ticked; then the kid's name. */
    @Test
    public void picksTheCountrySendsTheCodeAndANewUserNamesTheKid() {
        // The baseline is taken before the screen opens, so the last check waits only for this
        // test's countdown to end.
        long before = countdowns();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        click(login, R.id.tv_phoneCountry);
        // The country list opens as the latest popup window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ArrayList<View> rows = new ArrayList<>();
        // `findViewsWithText` appends into `rows`, and the list fills asynchronously, so the test
        // polls until the Hong Kong row appears.
        Jobs.waitFor(() -> {
            popup.getContentView().findViewsWithText(rows, "中国香港 +852", View.FIND_VIEWS_WITH_TEXT);
            return !rows.isEmpty();
        });
        rows.get(0).performClick();
        assertEquals("+852", text(login, R.id.tv_phoneCountry));
        assertFalse(popup.isShowing());

        type(login, R.id.ed_login_intput_username, "51234567");
        click(login, R.id.btn_sendAuthCode);
        Jobs.waitFor(() -> "发送成功!".equals(Screens.toast()));
        // After the server confirms the send, the button counts down from "60秒" and stays
        // unclickable meanwhile.
        Jobs.waitFor(() -> text(login, R.id.btn_sendAuthCode).equals("60秒"));
        assertFalse(login.findViewById(R.id.btn_sendAuthCode).isClickable());

        // `lastCode` reads the code the server issued for this number.
        type(login, R.id.ed_longin_input_auth, Jobs.server().lastCode("51234567"));
        // With the agreement still unticked, login is refused with a toast.
        click(login, R.id.tv_login_in);
        assertEquals("阅读并同意《服务协议》和《隐私条款》", Screens.toast());
        Spanned terms = (Spanned) ((TextView) login.findViewById(R.id.tv_agreement)).getText();
        String[] pages = {"ruler_register", "ruler_privacy"};
        for (int i = 0; i < 2; i++) {
            // Span 0 opens the service terms page and span 1 the privacy page.
            terms.getSpans(0, terms.length(), ClickableSpan.class)[i].onClick(login.findViewById(R.id.tv_agreement));
            assertTrue(shadowOf(login).getNextStartedActivity().getStringExtra("webUrl").endsWith("web/" + pages[i]));
        }
        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
        click(login, R.id.tv_login_in);
        Jobs.waitFor(login::isFinishing);
        // A user with no kid yet is sent to the name screen.
        assertEquals(InputNameActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        SPUserUtils config = SPUserUtils.sharedInstance();
        assertTrue(config.isLogin());
        // The server stores the country code without its plus sign.
        assertEquals("852", Jobs.server().state.users.get(config.getUserInfoModel().getData().getUid()).globalRoming);
        controller.pause().stop().destroy();
        // Destroying the screen must also end its countdown thread.
        Jobs.waitFor(() -> countdowns() == before);   // the countdown ends with its screen
    }

    /** Empty and malformed numbers and an empty code are refused; a known user goes back to where login was asked for. */
    @Test
    public void refusesBadInputAndSendsAKnownUserBack() throws Exception {
        Jobs.signIn("13900001102", "小可");
        // Login should return a known user to the bookrack.
        AppUtils.setLoginGoPage("bookrack");
        Home home = new Home();
        EventBus.getDefault().register(home);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        try {
            LoginActivity login = controller.get();
            ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
            click(login, R.id.btn_sendAuthCode);
            assertEquals("手机号不能为空", Screens.toast());
            // Ten digits are refused before any request, so no code is issued for this number.
            type(login, R.id.ed_login_intput_username, "1390000110");
            click(login, R.id.btn_sendAuthCode);
            assertEquals("请输入正确的手机号!", Screens.toast());
            assertNull(Jobs.server().lastCode("1390000110"));

            type(login, R.id.ed_login_intput_username, "13900001102");
            click(login, R.id.btn_sendAuthCode);
            Jobs.waitFor(() -> Jobs.server().lastCode("13900001102") != null);
            // A code was sent but none was typed.
            click(login, R.id.tv_login_in);
            assertEquals("请输入验证码", Screens.toast());
            type(login, R.id.ed_longin_input_auth, Jobs.server().lastCode("13900001102"));
            click(login, R.id.tv_login_in);
            Jobs.waitFor(login::isFinishing);
            // A known user starts no screen; home gets "bookrack" by event instead, and the saved
            // page is cleared.
            assertNull(shadowOf(login).getNextStartedActivity());
            assertEquals("[bookrack]", home.pages.toString());
            assertEquals("", AppUtils.getLoginGoPage());
        } finally {
            EventBus.getDefault().unregister(home);
            controller.pause().stop().destroy();
        }
    }

    /** Name, then gender, then birthday, each refusing an empty choice; then the kid is created and welcomed. */
    @Test
    public void aNewKidIsNamedGenderedBornThenCreated() throws Exception {
        // A null name signs in a user with no kid profile.
        Jobs.signIn("13900001701", null);
        InputNameActivity name = Robolectric.buildActivity(InputNameActivity.class).setup().get();
        // A name of only spaces counts as empty.
        type(name, R.id.et_nickname, "  ");
        click(name, R.id.tv_save);
        assertEquals("请输入你的名字", Screens.toast());
        type(name, R.id.et_nickname, "小乐");
        SelectGenderActivity gender = Robolectric.buildActivity(SelectGenderActivity.class, click(name, R.id.tv_save)).setup().get();
        // Save without a chosen gender starts nothing.
        assertNull(click(gender, R.id.tv_save));
        assertEquals("请选择你的性别", Screens.toast());
        // This choice is stored as sex 2.
        click(gender, R.id.ll_gril);
        SelectBirthdayActivity birthday = Robolectric.buildActivity(SelectBirthdayActivity.class, click(gender, R.id.tv_save)).setup().get();
        ((DatePicker) birthday.findViewById(R.id.datePicker)).setDate(2019, 2, 3, false);
        click(birthday, R.id.tv_save);
        Jobs.waitFor(birthday::isFinishing);
        assertEquals(WelcomeConversationActivity.class.getName(), shadowOf(birthday).getNextStartedActivity().getComponent().getClassName());
        // The same kid must be in the local profile and in the server state under the same id.
        KidBean kid = SPUserUtils.sharedInstance().getUserInfoModel().getData().getKid();
        assertEquals("小乐 2 2019-02-03", kid.getNickName() + " " + kid.getSex() + " " + kid.getBirthday());
        State.Kid created = Jobs.server().state.kids.get(kid.getId());
        assertEquals("小乐 2 2019-02-03", created.nickName + " " + created.sex + " " + created.birthday);
    }
}
