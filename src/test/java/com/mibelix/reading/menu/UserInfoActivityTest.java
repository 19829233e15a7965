/*
 * Drives the profile screen against the test server reached through Jobs: a kid is signed in, the
 * name, sex and birthday shown are checked, each is changed on its own edit screen, and both the
 * server's record and the refreshed screen are checked before logging out. edit and save give
 * every change the same path: a click on a profile row must start the matching screen with the
 * current value as an extra, that screen is built from the very intent, and save waits for it to
 * close and checks the toast. The second test stores an expired access token so opening the
 * profile leads to login.
 */
package com.mibelix.reading.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.mibelix.reading.Jobs;
import com.mibelix.reading.R;
import com.mibelix.reading.login.InputNameActivity;
import com.mibelix.reading.login.LoginActivity;
import com.mibelix.reading.login.SelectBirthdayActivity;
import com.mibelix.reading.login.SelectGenderActivity;
import com.mibelix.reading.model.LoginModel;
import com.mibelix.reading.server.State;
import com.mibelix.reading.utils.SPUserUtils;
import com.ycuwq.datepicker.date.DatePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    /**
     * Casts to TextView, so an id naming another kind of view fails with ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the edit screen the profile row started, lets it run, returns it after its save. */
    private static <T extends Activity> T edit(UserInfoActivity profile, int row, Class<T> screen, String extra) {
        profile.findViewById(row).performClick();
        Intent intent = shadowOf(profile).getNextStartedActivity();
        // The row must start exactly the requested screen; the same intent is then reused so the
        // edit screen gets the extras the profile passed.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The extra's key doubles as the failure message, so a missing value names its key.
        assertNotNull(extra, intent.getExtras().get(extra));
        // setup runs create, start and resume, leaving the screen ready for clicks.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void save(Activity screen) {
        screen.findViewById(R.id.tv_save).performClick();
        // The screen may close only after the server replies, so the test waits for finishing
        // before it reads the toast.
        Jobs.waitFor(screen::isFinishing);
        assertEquals("修改成功", MenuJobs.toast());
    }

    @Test
    public void showsTheKidEditsNameSexBirthdayAndLogsOut() throws Exception {
        // The returned login holds the kid id used later to find the server's record.
        LoginModel login = Jobs.signIn("13900001201", "小红");
        ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class).setup();
        UserInfoActivity profile = controller.get();
        // The profile fills in after loading, so the name is awaited; the other fields are read
        // only once it has arrived.
        Jobs.waitFor(() -> text(profile, R.id.tv_username).equals("小红"));
        assertEquals("男", text(profile, R.id.tv_sex));
        assertEquals("2018-06-01", text(profile, R.id.tv_birthday));

        // The name row must hand its current name over in the "name" extra, as the edit field then
        // shows it.
        InputNameActivity name = edit(profile, R.id.ll_updatename, InputNameActivity.class, "name");
        assertEquals("小红", ((EditText) name.findViewById(R.id.et_nickname)).getText().toString());
        ((EditText) name.findViewById(R.id.et_nickname)).setText("小兰");
        save(name);
        SelectGenderActivity gender = edit(profile, R.id.ll_updatesex, SelectGenderActivity.class, "sex");
        // Picking this option is stored on the server as sex 2 and shown as "女" after the reload.
        gender.findViewById(R.id.ll_gril).performClick();
        save(gender);
        SelectBirthdayActivity birthday = edit(profile, R.id.ll_updatebirthday, SelectBirthdayActivity.class, "birthday");
        ((DatePicker) birthday.findViewById(R.id.datePicker)).setDate(2017, 3, 4, false);
        save(birthday);

        State.Kid kid = Jobs.server().state.kids.get(login.getData().getKid().getId());
        // The three fields are joined so one assertion compares them all and a failure shows them
        // together.
        assertEquals("小兰 2 2017-03-04", kid.nickName + " " + kid.sex + " " + kid.birthday);
        // Pausing and resuming makes the profile load again; the checks below expect the edited
        // values only after that.
        controller.pause().resume();
        Jobs.waitFor(() -> text(profile, R.id.tv_username).equals("小兰"));
        assertEquals("女", text(profile, R.id.tv_sex));
        assertEquals("2017-03-04", text(profile, R.id.tv_birthday));

        profile.findViewById(R.id.tv_logout).performClick();
        // Logging out must start LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anExpiredLoginLeadsToLogin() throws Exception {
        LoginModel login = Jobs.signIn("13900001202", "小刚");
        // The token is replaced and saved to the preferences before the screen is built, so its
        // first request uses the expired token.
        login.getData().setAccessToken("expired");
        SPUserUtils config = SPUserUtils.sharedInstance();
        config.setUserInfoModel(login);
        config.savePreferences();

        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // peek leaves the started intent in place, so the next line can still take it.
        Jobs.waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        // The failed request leaves the name field empty.
        assertEquals("", text(profile, R.id.tv_username));
    }
}
