package com.mibelix.reading.index;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.mibelix.reading.Jobs;
import com.mibelix.reading.model.LoginModel;
import com.mibelix.reading.utils.SPUserUtils;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Shared by the index job tests: the screens a test opens (closed after it), toasts, consent. */
public final class Screens {

    private final List<ActivityController<? extends Activity>> open = new ArrayList<>();

    /** Builds and shows the screen the way the app starts it (intent may be null). */
    public <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        open.add(controller);
        return controller.setup().get();
    }

    /** Destroys what the test opened, so no screen stays registered on the EventBus. */
    public void closeAll() {
        for (ActivityController<? extends Activity> controller : open) {
            if (!controller.get().isDestroyed()) {
                controller.destroy();
            }
        }
        open.clear();
    }

    /** The privacy terms already agreed for this version (no dialog on the home screen). */
    public static void agreed() {
        SPUserUtils config = SPUserUtils.sharedInstance();
        config.setFirstRunYinSi(true);
        config.savePreferences();
        SPUtils.getInstance().put("old_version_code", AppUtils.getAppVersionCode());
    }

    /** The text of the last toast, a plain one or one with its own view. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        return toast.getView() == null ? ShadowToast.getTextOfLatestToast() : text(toast.getView());
    }

    /** The first text shown in the view (itself or a child), or null. */
    public static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = text(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    /** Runs the main looper for a few frames: layout passes and short delays happen. */
    public static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Waits for the activity popup that the home screen opens once the server answers, and returns it. */
    public static Intent popup(Activity home) {
        Jobs.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent popup = started(home);
        assertEquals(MainAdActivity.class.getName(), popup.getComponent().getClassName());
        return popup;
    }

    /** The next screen the activity started, or null. */
    public static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Reports a book behaviour of the signed-in kid as the reading screens do (3 listened, 5 read). */
    public static void report(LoginModel user, String bookId, int type) throws IOException {
        FormBody form = new FormBody.Builder().add("br_uid", String.valueOf(user.getData().getUid()))
                .add("br_access_token", user.getData().getAccessToken()).add("book_id", bookId)
                .add("type", String.valueOf(type)).build();
        Request request = new Request.Builder().url(Jobs.server().baseUrl() + "behavior/add_behavior").post(form).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.body().string().contains("\"code\":1")) {
                throw new IOException("behaviour not reported");
            }
        }
    }
}
